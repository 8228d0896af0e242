/*
 * Customer record read from the remote API with Moshi; the @Json annotations bind snake_case JSON
 * keys to camelCase properties, and unannotated properties use their own names as keys.
 */
package br.com.alveren.vendas.data.remote

import com.squareup.moshi.Json

data class CustomerOutDto(
    val id: Int,

    @Json(name = "nome_razao")
    val nomeRazao: String,

    @Json(name = "cpf_cnpj")
    val cpfCnpj: String,

    @Json(name = "tipo_pessoa")
    val tipoPessoa: String,

    val fone: String,
    val email: String,

    val logradouro: String,
    val numero: String,
    val bairro: String,
    val cidade: String,
    val uf: String,
    val cep: String,

    @Json(name = "limite_credito")
    val limiteCredito: Double,

    val bloqueado: Boolean,
    val deleted: Boolean,

    @Json(name = "updated_at")
    val updatedAt: String
)
