/*
 * Loads the branch's product catalog from the remote API with a token read from app preferences,
 * maps each product to CatalogProduct and publishes progress, messages and the list through a
 * single StateFlow. A reload compares stock with the list already held and reports the changes in
 * the error field.
 */
package br.com.alveren.vendas.ui.catalog

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import br.com.alveren.vendas.data.remote.RetrofitClient

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CatalogViewModel(application: Application) : AndroidViewModel(application) {
    private val prefs = application.getSharedPreferences("sgc_vendas_prefs", Context.MODE_PRIVATE)

    private val _uiState = MutableStateFlow(CatalogUiState())
    val uiState: StateFlow<CatalogUiState> = _uiState

    /**
     * Read from preferences on each access, so a token saved after construction is used by the
     * next load; a missing key gives an empty string.
     */
    private val apiToken: String
        get() = prefs.getString("api_token", "") ?: ""

    fun loadProducts(accessToken: String) {
        viewModelScope.launch {
            // Taken before any state change, so the comparison below sees the list from the last
            // successful load.
            val previous = _uiState.value.products
            _uiState.value = _uiState.value.copy(loading = true, error = null)
            try {
                if (apiToken.isBlank()) {
                    _uiState.value = _uiState.value.copy(
                        loading = false,
                        error = "Token da filial não configurado."
                    )
                    // Returns with the earlier product list still in the state.
                    return@launch
                }

                val response = RetrofitClient.api.getProducts(apiToken)
                val mapped = response.map {
                    CatalogProduct(
                        id = it.id,
                        nome = it.nome,
                        unidade = it.unidade ?: "",
                        preco = it.preco,
                        estoque = it.estoque_disponivel,
                        ean = it.codigo_barras,
                    )
                }

                // Compare stock with the previously loaded list to report changes
                val stockMessage = if (previous.isNotEmpty()) {
                    val prevById = previous.associateBy { it.id }
                    // Only products in both lists whose stock differs are reported; new or removed
                    // products are skipped. Example: stock 10 then 7 gives "reduziu para 7".
                    val changes = mapped.mapNotNull { current ->
                        val old = prevById[current.id] ?: return@mapNotNull null
                        if (old.estoque == current.estoque) null
                        else {
                            val dir = if (current.estoque < old.estoque) "reduziu" else "aumentou"
                            "• ${current.nome} ($dir para ${current.estoque.toInt()})"
                        }
                    }
                    if (changes.isNotEmpty()) {
                        // With three changes the text is the count followed by the first change
                        // only.
                        if (changes.size == 1) "Estoque atualizado: ${changes.first()}"
                        else "Estoque atualizado em ${changes.size} produtos.\n${changes.first()}"
                    } else null
                } else null

                _uiState.value = _uiState.value.copy(
                    loading = false,
                    error = stockMessage,
                    products = mapped,
                )
            } catch (e: Exception) {
                // A failed load keeps the previous products and shows the exception message.
                _uiState.value = _uiState.value.copy(
                    loading = false,
                    error = e.message ?: "Erro ao carregar catálogo"
                )
            }
        }
    }
}
