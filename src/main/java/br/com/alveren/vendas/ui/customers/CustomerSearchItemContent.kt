/*
 * Renders one customer search result as a black rounded card showing the customer's text in white,
 * and passes that customer to the selection callback when tapped.
 */
package br.com.alveren.vendas.ui.customers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import br.com.alveren.vendas.data.remote.CustomerOutDto

/**
 * A lazy list can call an instance once per row, passing the row's index.
 */
class CustomerSearchItemContent(
    private val items: List<CustomerOutDto>,
    private val onCustomerSelected: (CustomerOutDto) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be in 0 until items.size, or this throws IndexOutOfBoundsException.
        val dto = items[index]
        // Selection callback is kept stable across recompositions for the same customer.
        val onClick = remember(onCustomerSelected, dto) { { onCustomerSelected(dto) } }
        // Because clickable follows padding, the 4 dp vertical gap is not tappable.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .clickable(onClick = onClick),
            shape = RoundedCornerShape(12.dp),
            color = Color.Black
        ) {
            Text(
                text = dto.toString(),
                modifier = Modifier.padding(12.dp),
                color = Color.White
            )
        }
    }
}
