/*
 * Login reply; Moshi maps JSON filial_nome to filialNome, other fields by name.
 */
package br.com.alveren.vendas.data.remote

import com.squareup.moshi.Json

data class SgcLoginResponse(
    val operador: String,
    val cargo: String,
    val situacao: Int,
    val access_token: String,
    @Json(name = "filial_nome") val filialNome: String
)
