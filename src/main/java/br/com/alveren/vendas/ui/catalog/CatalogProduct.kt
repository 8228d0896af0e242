/*
 * Immutable catalog item record; ean is optional and defaults to null.
 */
package br.com.alveren.vendas.ui.catalog

data class CatalogProduct(
    val id: Int,
    val nome: String,
    val unidade: String,
    val preco: Double,
    val estoque: Double,
    val ean: String? = null
)
