/*
 * Turns a per-product key function into an index lookup over a product list.
 */
package br.com.alveren.vendas.ui.catalog

internal class ItemsKeyLookup(
    private val key: (CatalogProduct) -> Any,
    private val items: List<CatalogProduct>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
