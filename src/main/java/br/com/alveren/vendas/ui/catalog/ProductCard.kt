/*
 * Catalog row card: a rounded, shadowed surface holding the product's name, unit, two-decimal
 * price and whole-number stock. An add-to-cart icon button sits on the right, and whether it is
 * enabled depends entirely on the caller's canAdd.
 */
package br.com.alveren.vendas.ui.catalog

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One catalog row: name, unit, price and stock, and an add button that works only while canAdd.
 */
@Composable
internal fun ProductCard(
    product: CatalogProduct,
    background: Color,
    innerTextColor: Color,
    canAdd: Boolean,
    onAdd: () -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        color = background,
        shape = RoundedCornerShape(16.dp),
        shadowElevation = 4.dp
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(product.nome, color = innerTextColor, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Text("Unid: ${product.unidade}", color = innerTextColor.copy(alpha = 0.8f), fontSize = 12.sp)
                // The price is formatted with two decimals in the default locale, so 24.9 shows as
                // 24.90 where the decimal separator is a dot.
                Text("R$ " + "%.2f".format(product.preco), color = innerTextColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // toInt() drops any fraction of the stock, so 9.7 shows as 9.
                Text("Estoque: ${product.estoque.toInt()}", color = innerTextColor.copy(alpha = 0.9f), fontSize = 12.sp)
            }
            // When canAdd is false the button ignores taps and its icon fades to 30% of the text
            // color. The green color applies only while the button is enabled.
            IconButton(
                onClick = onAdd,
                enabled = canAdd,
                colors = IconButtonDefaults.iconButtonColors(
                    contentColor = Color(0xFF00E676),
                    disabledContentColor = innerTextColor.copy(alpha = 0.3f)
                )
            ) {
                // The description carries the product name, which tells the rows' buttons apart,
                // for example "Adicionar Arroz Tipo 1 5kg" in the tests.
                Icon(Icons.Default.AddShoppingCart, contentDescription = "Adicionar ${product.nome}")
            }
        }
    }
}
