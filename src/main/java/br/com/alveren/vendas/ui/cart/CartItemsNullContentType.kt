package br.com.alveren.vendas.ui.cart

/**
 * Content type function that yields null for every item, whatever its type.
 */
object CartItemsNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
