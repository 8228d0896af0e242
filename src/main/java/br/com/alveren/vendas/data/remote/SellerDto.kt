package br.com.alveren.vendas.data.remote

// ---- Vendedores ----
data class SellerDto(
    val id: Int,
    val nome: String
)
