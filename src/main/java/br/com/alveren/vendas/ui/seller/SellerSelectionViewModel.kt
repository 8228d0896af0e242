/*
 * Loads sellers from the remote API using the stored login token and persists the one the user
 * picks. All screen data sits in one StateFlow of SellerUiState, and every change replaces it
 * through copy. loadSellers must succeed before confirmSelection can find a seller. selectSeller
 * only moves selectedId, and confirmSelection saves the matching seller, then calls back.
 */
package br.com.alveren.vendas.ui.seller

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.com.alveren.vendas.data.local.LoginPreferences
import br.com.alveren.vendas.data.local.SellerPreferences
import br.com.alveren.vendas.data.remote.RetrofitClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SellerSelectionViewModel(
    private val sellerPrefs: SellerPreferences,
    private val loginPrefs: LoginPreferences
) : ViewModel() {

    /**
     * Starts loading so the screen shows progress before loadSellers runs.
     */
    private val _uiState = MutableStateFlow(SellerUiState(isLoading = true))
    val uiState: StateFlow<SellerUiState> get() = _uiState

    fun loadSellers() {
        viewModelScope.launch {
            try {
                _uiState.value = _uiState.value.copy(isLoading = true)

                val token = loginPrefs.getToken()
                // A null or empty token skips the network call, leaving sellers and selectedId as
                // they were.
                if (token.isNullOrEmpty()) {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = "Token inválido. Faça login novamente."
                    )
                    return@launch
                }

                val sellers = RetrofitClient.api.getSellers(token)

                // With an empty list, selectedId becomes null, so confirmSelection then does
                // nothing.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = null,
                    sellers = sellers,
                    selectedId = sellers.firstOrNull()?.id // pré-seleciona primeiro
                )
            } catch (e: Exception) {
                // The message comes from the exception, with a fallback when it has none.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = e.message ?: "Erro ao carregar vendedores"
                )
            }
        }
    }

    /**
     * The id is not checked against the list here.
     */
    fun selectSeller(id: Int) {
        _uiState.value = _uiState.value.copy(selectedId = id)
    }

    fun confirmSelection(onDone: () -> Unit) {
        val st = _uiState.value
        // With no selection or an id not in the list, it returns without saving or calling onDone.
        val chosen = st.sellers.firstOrNull { it.id == st.selectedId } ?: return
        viewModelScope.launch {
            sellerPrefs.saveSeller(chosen.id, chosen.nome)
            onDone()
        }
    }
}
