/*
 * Server reply to an order: status string, pedido_id and message.
 */
package br.com.alveren.vendas.data.remote

data class SgcOrderResponse(
    val status: String,
    val pedido_id: Int,
    val message: String
)
