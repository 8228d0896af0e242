/*
 * Composable that renders the cart item count as small bold white text with tight padding.
 */
package br.com.alveren.vendas.ui.catalog

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun CartCountBadge(cartCount: Int) {
    // Counts above 99 are capped, so 150 shows as "99"; smaller counts show as they are.
    Text(
        text = cartCount.coerceAtMost(99).toString(),
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
        color = Color.White,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold
    )
}
