/*
 * Renders one catalog row of a lazy list. It looks up the product by index, checks the cart state
 * for units already added and gives ProductCard an add callback that is enabled only while stock
 * remains.
 */
package br.com.alveren.vendas.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

import br.com.alveren.vendas.ui.cart.CartUiState
import br.com.alveren.vendas.ui.cart.CartViewModel

internal class CatalogItemContent(
    private val items: List<CatalogProduct>,
    private val cardColor: Color,
    private val innerTextColor: Color,
    private val cartViewModel: CartViewModel,
    private val cartUiState: State<CartUiState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val product = items[index]
        // Reading cartUiState.value here makes the row recompose whenever the cart changes, so
        // canAdd follows the current quantity.
        val cartItem = cartUiState.value.items.firstOrNull { it.product.id == product.id }
        val currentQty = cartItem?.quantity ?: 0
        val available = product.estoque.toInt()
        // Example: stock 3 with 3 already in the cart gives canAdd false, and stock 0 is never
        // addable, even with an empty cart.
        val canAdd = available > 0 && currentQty < available
        // The callback is remembered by canAdd, view model and product, so a new one is built only
        // when one of these changes.
        ProductCard(
            product = product,
            background = cardColor,
            innerTextColor = innerTextColor,
            canAdd = canAdd,
            onAdd = remember(canAdd, cartViewModel, product) {
                AddProductAction(canAdd, cartViewModel, product)
            }
        )
    }
}
