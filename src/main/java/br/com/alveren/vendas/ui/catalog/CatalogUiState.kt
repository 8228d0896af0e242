/*
 * Catalog screen state: loading flag, optional error message and product list.
 */
package br.com.alveren.vendas.ui.catalog

data class CatalogUiState(
    val loading: Boolean = false,
    val error: String? = null,
    val products: List<CatalogProduct> = emptyList()
)
