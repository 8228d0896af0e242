package br.com.alveren.vendas.data.remote

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Interface Retrofit para o backend SGCVendas.
 *
 * Autenticação: token de conexão no header X-Api-Token.
 *
 * Produtos: [{"id":1,"nome":"...","unidade":"UN","preco":15.90,"estoque_disponivel":340}]
 */
interface SgcVendasApi {

    /** Login de vendedor. */
    @POST("api/v1/sgcvendas/auth/login")
    suspend fun login(
        @Body body: SgcLoginRequest,
        @Header("X-Api-Token") apiToken: String,
    ): SgcLoginResponse

    /**
     * Lista os vendedores da empresa.
     */
    @GET("api/v1/vendedores/")
    suspend fun getSellers(
        @Header("X-Api-Token") apiToken: String,
    ): List<SellerDto>

    /**
     * Lista os produtos da empresa com estoque disponível.
     */
    @GET("api/v1/sgcvendas/products/")
    suspend fun getProducts(
        @Header("X-Api-Token") apiToken: String,
    ): List<SgcProductDto>

    /**
     * Envia pedido completo (cabeçalho + itens) para o backend.
     */
    @POST("api/v1/sgcvendas/orders/")
    suspend fun createOrder(
        @Body body: SgcOrderRequest,
        @Header("X-Api-Token") apiToken: String,
    ): SgcOrderResponse

    /**
     * Pesquisa clientes no backend.
     * Token de conexão obrigatório: X-Api-Token.
     */
    @GET("api/v1/customers/search")
    suspend fun searchCustomers(
        @Query("query") query: String,
        @Query("limit") limit: Int = 50,
        @Header("X-Api-Token") apiToken: String,
    ): List<CustomerOutDto>
}
