package br.com.alveren.vendas.ui.catalog

/**
 * Returns null for every product, so no product supplies a key.
 */
internal object ItemsDefaultKey : (CatalogProduct) -> Any? {
    override fun invoke(item: CatalogProduct): Any? = null
}
