/*
 * Holds the cart in one StateFlow and replaces it with a copy on every change. Quantity edits copy
 * the list inside an update block, change one line and pass the list to recalcTotal, so total
 * follows items. search downloads the products with the token kept in shared preferences, picks a
 * match and opens the confirmation dialog state, which hideAddProductDialog closes. enviarPedido
 * reads the state once and posts it as an order, returning a Result instead of throwing.
 */
package br.com.alveren.vendas.ui.cart

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import br.com.alveren.vendas.data.remote.RetrofitClient
import br.com.alveren.vendas.data.remote.SgcOrderItemRequest
import br.com.alveren.vendas.data.remote.SgcOrderRequest
import br.com.alveren.vendas.data.remote.SgcOrderResponse
import br.com.alveren.vendas.ui.catalog.CatalogProduct
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CartViewModel(application: Application) : AndroidViewModel(application) {
    private val prefs = application.getSharedPreferences("sgc_vendas_prefs", Context.MODE_PRIVATE)

    private val _uiState = MutableStateFlow(CartUiState())
    val uiState: StateFlow<CartUiState> = _uiState

    private fun recalcTotal(items: List<CartItem>): CartUiState =
        _uiState.value.copy(
            items = items,
            total = items.sumOf { it.subtotal }
        )

    /**
     * Adiciona produto ao carrinho respeitando estoque.
     */
    fun addProduct(product: CatalogProduct) {
        // update may rerun the block if the state changed meanwhile, so the block only builds and
        // returns a new state.
        _uiState.update { state ->
            val items = state.items.toMutableList()
            val idx = items.indexOfFirst { it.product.id == product.id }
            // toInt truncates stock, so 2.7 units allows at most 2 in the cart.
            val estoqueMax = product.estoque.toInt()

            // With no whole unit in stock the product is never added; returning state leaves the
            // flow unchanged.
            if (estoqueMax <= 0) return@update state

            if (idx >= 0) {
                val item = items[idx]
                // At the stock cap the add is ignored without setting any error message.
                if (item.quantity >= estoqueMax) return@update state
                items[idx] = item.copy(quantity = item.quantity + 1)
            } else {
                // New products are appended with quantity 1, so list order follows first addition.
                items.add(CartItem(product = product, quantity = 1))
            }

            recalcTotal(items)
        }
    }

    /**
     * The cap uses the product copy stored in the line when it was added; an unknown id changes
     * nothing.
     */
    fun increment(productId: Int) {
        _uiState.update { state ->
            val items = state.items.toMutableList()
            val idx = items.indexOfFirst { it.product.id == productId }

            if (idx >= 0) {
                val item = items[idx]
                val estoqueMax = item.product.estoque.toInt()
                if (item.quantity < estoqueMax) {
                    items[idx] = item.copy(quantity = item.quantity + 1)
                }
            }

            recalcTotal(items)
        }
    }

    /**
     * Going from 1 to 0 removes the line rather than keeping a zero quantity.
     */
    fun decrement(productId: Int) {
        _uiState.update { state ->
            val items = state.items.toMutableList()
            val idx = items.indexOfFirst { it.product.id == productId }

            if (idx >= 0) {
                val item = items[idx]
                val newQty = item.quantity - 1
                if (newQty <= 0) {
                    items.removeAt(idx)
                } else {
                    items[idx] = item.copy(quantity = newQty)
                }
            }

            recalcTotal(items)
        }
    }

    /**
     * Drops the line whatever its quantity; an absent id only recomputes the same total.
     */
    fun removeProduct(productId: Int) {
        _uiState.update { state ->
            recalcTotal(state.items.filterNot { it.product.id == productId })
        }
    }

    fun clear() {
        // Resets everything, including customer name, error and dialog state.
        _uiState.value = CartUiState()
    }

    fun setCustomerName(name: String) {
        // enviarPedido takes the customer name as a parameter and does not read this field.
        _uiState.update { it.copy(customerName = name) }
    }

    /**
     * Envia pedido para o backend via POST /api/v1/sgcvendas/orders/
     * Requer o X-Api-Token da loja.
     */
    suspend fun enviarPedido(
        token: String,
        vendedorId: Int,
        clienteNome: String,
        clienteId: Int?,
        operador: String,
        dispositivo: String,
    ): Result<SgcOrderResponse> = try {
        // Cart changes made while the request is in flight are not part of this order.
        val state = _uiState.value

        // Fails before any network call; the catch below turns it into the failure result.
        if (state.items.isEmpty()) {
            throw IllegalStateException("Carrinho vazio")
        }

        // Arguments are positional, so their order must match SgcOrderItemRequest; 3 × 15.90 sends
        // a subtotal of about 47.70.
        val itens = state.items.map { item ->
            SgcOrderItemRequest(
                item.product.id,
                item.quantity.toDouble(),
                item.product.preco,
                item.subtotal,
                item.product.unidade
            )
        }

        val order = SgcOrderRequest(
            clienteId,
            clienteNome,
            vendedorId,
            operador,
            dispositivo,
            itens
        )

        // Errors thrown here come back as Result.failure; the cart is not cleared on success.
        val response = RetrofitClient.api.createOrder(order, token)

        Result.success(response)
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Looks a product up on the backend with the branch token, by exact barcode and else by name;
     * a match opens the confirmation dialog.
     */
    fun search(query: String) {
        val q = query.trim()
        viewModelScope.launch {
            try {
                val products = RetrofitClient.api.getProducts(prefs.getString("api_token", "") ?: "")
                // An exact barcode wins over a name match, and a blank query matches every name.
                val found = products.firstOrNull { it.codigo_barras == q }
                    ?: products.firstOrNull { it.nome.contains(q, ignoreCase = true) }
                _uiState.update {
                    // Not found only sets the message and keeps any earlier dialog state.
                    if (found == null) it.copy(errorMessage = "Produto não encontrado: $q")
                    else it.copy(
                        errorMessage = null,
                        isProductDialogVisible = true,
                        productResponse = CatalogProduct(found.id, found.nome, found.unidade ?: "",
                            found.preco, found.estoque_disponivel, found.codigo_barras)
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(errorMessage = e.message ?: "Erro ao buscar produto") }
            }
        }
    }

    fun hideAddProductDialog() {
        // After closing, the flag is false rather than its initial null.
        _uiState.update { it.copy(isProductDialogVisible = false, productResponse = null) }
    }
}
