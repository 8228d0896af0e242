/*
 * Immutable search state: loading flag, matching customers and an optional error message.
 */
package br.com.alveren.vendas.ui.customers

import br.com.alveren.vendas.data.remote.CustomerOutDto

data class CustomerSearchUiState(
    val isLoading: Boolean = false,
    val customers: List<CustomerOutDto> = emptyList(),
    val error: String? = null,
)
