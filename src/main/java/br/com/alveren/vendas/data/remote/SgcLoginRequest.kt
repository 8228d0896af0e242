package br.com.alveren.vendas.data.remote

/**
 * Login de operador para emissão de tokens.
 */
data class SgcLoginRequest(
    val operador: String,
    val senha: String,
    val dispositivo: String
)
