/*
 * Cart line holding a product and quantity; subtotal is price times quantity.
 */
package br.com.alveren.vendas.ui.cart

import br.com.alveren.vendas.ui.catalog.CatalogProduct

data class CartItem(
    val product: CatalogProduct,
    val quantity: Int,
) {
    val subtotal: Double get() = product.preco * quantity
}
