/*
 * Immutable screen state that the view model replaces through copy on each change.
 */
package br.com.alveren.vendas.ui.seller

import br.com.alveren.vendas.data.remote.SellerDto

data class SellerUiState(
    val isLoading: Boolean = false,
    val sellers: List<SellerDto> = emptyList(),
    val selectedId: Int? = null,
    val error: String? = null
)
