/*
 * Adapts a per-item content-type function into one that takes a list index instead.
 */
package br.com.alveren.vendas.ui.cart

class CartItemContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
