/*
 * Order line whose snake_case property names become the JSON keys.
 */
package br.com.alveren.vendas.data.remote

data class SgcOrderItemRequest(
    val produto_id: Int,
    val quantidade: Double,
    val preco: Double,
    val total: Double,
    val unidade: String
)
