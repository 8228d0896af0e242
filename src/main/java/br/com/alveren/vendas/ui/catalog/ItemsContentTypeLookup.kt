/*
 * Turns a per-product content-type function into an index lookup over a product list.
 */
package br.com.alveren.vendas.ui.catalog

internal class ItemsContentTypeLookup(
    private val contentType: (CatalogProduct) -> Any?,
    private val items: List<CatalogProduct>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
