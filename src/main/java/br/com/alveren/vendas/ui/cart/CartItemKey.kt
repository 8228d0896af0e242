/*
 * Adapts a per-item key function into one that takes a list index.
 */
package br.com.alveren.vendas.ui.cart

class CartItemKey(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
