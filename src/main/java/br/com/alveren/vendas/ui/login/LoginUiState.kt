package br.com.alveren.vendas.ui.login

/**
 * Estado da tela de login.
 */
data class LoginUiState(
    val loading: Boolean = false,
    val success: Boolean = false,
    val token: String? = null,
    val error: String? = null,
    val apiToken: String = "",
    val branchName: String? = null,
)
