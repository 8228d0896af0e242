/*
 * Immutable cart screen snapshot; total is stored beside the items, so every change to items must
 * recompute it.
 */
package br.com.alveren.vendas.ui.cart

import br.com.alveren.vendas.ui.catalog.CatalogProduct

data class CartUiState(
    val items: List<CartItem> = emptyList(),
    val total: Double = 0.0,
    val customerName: String = "",
    val errorMessage: String? = null,
    val isProductDialogVisible: Boolean? = null,
    val productResponse: CatalogProduct? = null,
)
