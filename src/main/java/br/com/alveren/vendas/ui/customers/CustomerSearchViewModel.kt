package br.com.alveren.vendas.ui.customers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import br.com.alveren.vendas.data.remote.RetrofitClient

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CustomerSearchViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(CustomerSearchUiState())
    val uiState: StateFlow<CustomerSearchUiState> = _uiState

    private var lastQuery: String = ""
    private var searchJob: Job? = null

    fun search(apiToken: String, query: String) {
        val q = query.trim()
        // The trimmed query is compared, so " ab" followed by "ab" sends only one request, unless
        // that request failed.
        if (q == lastQuery && _uiState.value.error == null) return
        lastQuery = q
        // A newer query cancels the older search, so its results never replace the newer ones.
        searchJob?.cancel()

        // Queries shorter than two characters clear the results and error without a request.
        if (q.length < 2) {
            _uiState.value = CustomerSearchUiState(customers = emptyList())
            return
        }

        searchJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            try {
                // Results are capped at 50.
                val customers = RetrofitClient.api.searchCustomers(q, 50, apiToken)
                _uiState.value = CustomerSearchUiState(isLoading = false, customers = customers)
            } catch (e: Exception) {
                // A search cancelled by a newer query leaves the state to that query.
                if (q == lastQuery) _uiState.value = _uiState.value.copy(isLoading = false, error = e.message ?: "Erro ao buscar clientes")
            }
        }
    }
}
