/*
 * Confirmation dialog for a product the cart search found. It shows the product's name, unit,
 * price and stock, and passes the product to onConfirm only when there is one.
 */
package br.com.alveren.vendas.ui.cart

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import br.com.alveren.vendas.ui.catalog.CatalogProduct

/**
 * Shows the product found by the cart's search; "Adicionar" hands it to onConfirm.
 */
@Composable
fun AddProductDialog(
    product: CatalogProduct?,
    onDismiss: () -> Unit,
    onConfirm: (CatalogProduct) -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Adicionar produto") },
        text = {
            Column {
                // With a null product every line still renders, showing empty text, a zero price
                // and stock 0, while the add button stays disabled.
                Text(product?.nome ?: "")
                Text("Unid: ${product?.unidade ?: ""}")
                Text("R$ " + "%.2f".format(product?.preco ?: 0.0))
                Text("Estoque: ${product?.estoque?.toInt() ?: 0}")
            }
        },
        confirmButton = {
            TextButton(onClick = { product?.let(onConfirm) }, enabled = product != null) { Text("Adicionar") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        }
    )
}
