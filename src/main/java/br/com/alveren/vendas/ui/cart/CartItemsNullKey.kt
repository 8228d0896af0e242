package br.com.alveren.vendas.ui.cart

/**
 * Key function that yields null for every item, whatever its type.
 */
object CartItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
