package br.com.alveren.vendas.data.remote

import com.squareup.moshi.Json

/**
 * Mapeamento do JSON de produtos retornado pelo backend:
 *
 * [{ "id": 1, "nome": "...", "unidade": "UN", "preco": 15.90, "estoque_disponivel": 340, "codigo_barras": null }]
 */
data class SgcProductDto(
    val id: Int,
    val nome: String,
    val unidade: String?,
    val preco: Double,
    val estoque_disponivel: Double,
    @Json(name = "codigo_barras") val codigo_barras: String?,
)
