/*
 * Quantity editor for a single cart row. The dialog only forwards the plus and minus presses; the
 * caller changes the cart and passes the updated item back in.
 */
package br.com.alveren.vendas.ui.cart

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Edits the quantity of one cart row.
 */
@Composable
fun SelectionDialog(
    item: CartItem,
    onIncrease: () -> Unit,
    onDecrease: () -> Unit,
    onDismiss: () -> Unit
) {
    // Changes apply at once through onIncrease and onDecrease, so OK only closes the dialog, and
    // there is no cancel.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(item.product.nome) },
        text = {
            Column {
                Text("Subtotal: R$ " + "%.2f".format(item.subtotal))
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedButton(onClick = onDecrease) { Text("-", fontSize = 20.sp) }
                    // Shows item.quantity as it was passed in. The number and the subtotal change
                    // only when the caller recomposes with the new item.
                    Text(item.quantity.toString(), fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    OutlinedButton(onClick = onIncrease) { Text("+", fontSize = 20.sp) }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("OK") }
        }
    )
}
