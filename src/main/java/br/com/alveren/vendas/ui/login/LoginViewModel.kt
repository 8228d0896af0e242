/*
 * Drives the login screen through a LoginUiState held in a StateFlow that the UI observes. The API
 * token comes from private shared preferences when the model is built and on reset, and is saved
 * back on every update. login refuses to start without a non-blank token. Otherwise it sends
 * trimmed credentials with that token in the view model's coroutine scope and stores the returned
 * access token and branch name. HTTP and network failures become an error message in the state
 * instead of being thrown.
 */
package br.com.alveren.vendas.ui.login

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import br.com.alveren.vendas.data.remote.RetrofitClient
import br.com.alveren.vendas.data.remote.SgcLoginRequest
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

/**
 * ViewModel da tela de login. Chama a API (SgcLoginRequest → SgcLoginResponse).
 */
class LoginViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The same file and "api_token" key are read at construction and in clearState and written in
     * updateApiToken, so they must stay in step.
     */
    private val prefs = application.getSharedPreferences("sgc_vendas_prefs", Context.MODE_PRIVATE)

    private val _uiState = MutableStateFlow(
        LoginUiState(apiToken = prefs.getString("api_token", "") ?: "")
    )
    val uiState: StateFlow<LoginUiState> = _uiState

    fun updateApiToken(token: String) {
        _uiState.update { it.copy(apiToken = token) }
        // apply writes in the background; the state is updated first, so observers see the new
        // token at once.
        prefs.edit().putString("api_token", token).apply()
    }

    /**
     * Faz login. dispositivo = identificação do aparelho.
     */
    fun login(operador: String, senha: String, dispositivo: String) {
        val token = _uiState.value.apiToken
        if (token.isBlank()) {
            // Returns before launching, so loading never turns true and the earlier token and
            // success values stay as they were.
            _uiState.update { it.copy(error = "Configure o token antes de acessar.") }
            return
        }
        viewModelScope.launch {
            // Clears the previous result so a stale token or error is not shown while the request
            // runs.
            _uiState.update { it.copy(loading = true, error = null, success = false, token = null) }
            try {
                val request = SgcLoginRequest(
                    operador = operador.trim(),
                    senha = senha.trim(),
                    dispositivo = dispositivo,
                )
                val response = RetrofitClient.api.login(request, token)
                _uiState.update {
                    it.copy(
                        loading = false,
                        success = true,
                        token = response.access_token,
                        error = null,
                        branchName = response.filialNome,
                    )
                }
            } catch (e: HttpException) {
                val msg = when {
                    e.code() == 503 -> "Servidor de dados não disponível."

                    else -> {
                        try {
                            // Uses the body's "detail" field, so a 401 with {"detail":"x"} shows
                            // "x", while an empty or non-JSON body gives "Erro 401".
                            e.response()?.errorBody()?.string()?.takeIf { it.isNotEmpty() }?.let {
                                JSONObject(it).optString("detail", "Erro ${e.code()}")
                            } ?: "Erro ${e.code()}"
                        } catch (_: Exception) {
                            "Erro ${e.code()}"
                        }
                    }
                }
                _uiState.update {
                    it.copy(loading = false, success = false, token = null, error = msg)
                }
            } catch (e: Exception) {
                // HttpException is caught above, so this sees the rest; timeouts, refused
                // connections and unknown hosts share the 503 text.
                val friendly = when (e) {
                    is SocketTimeoutException, is ConnectException, is UnknownHostException ->
                        "Servidor de dados não disponível."

                    else -> e.message ?: "Erro ao fazer login"
                }
                _uiState.update {
                    it.copy(loading = false, success = false, token = null, error = friendly)
                }
            }
        }
    }

    fun clearState() {
        // Rebuilds the whole state, keeping only the stored token.
        _uiState.update { LoginUiState(apiToken = prefs.getString("api_token", "") ?: "") }
    }
}
