package br.com.alveren.vendas.ui.catalog

/**
 * Returns null for every product, so all products share one content type.
 */
internal object ItemsDefaultContentType : (CatalogProduct) -> Any? {
    override fun invoke(item: CatalogProduct): Any? = null
}
