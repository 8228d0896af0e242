/*
 * Order payload; cliente_id defaults to null, so cliente_nome can stand alone.
 */
package br.com.alveren.vendas.data.remote

data class SgcOrderRequest(
    val cliente_id: Int? = null,
    val cliente_nome: String,
    val vendedor_id: Int,
    val operador: String,
    val dispositivo: String,
    val itens: List<SgcOrderItemRequest>
)
