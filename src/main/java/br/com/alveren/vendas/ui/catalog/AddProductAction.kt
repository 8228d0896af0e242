/*
 * Zero-argument callback that adds its product to the cart, doing nothing when built with canAdd
 * false.
 */
package br.com.alveren.vendas.ui.catalog

import br.com.alveren.vendas.ui.cart.CartViewModel

internal class AddProductAction(
    private val canAdd: Boolean,
    private val cartViewModel: CartViewModel,
    private val product: CatalogProduct
) : () -> Unit {
    override fun invoke() {
        if (canAdd) cartViewModel.addProduct(product)
    }
}
