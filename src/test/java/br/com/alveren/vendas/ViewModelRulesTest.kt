/*
 * Exercises the view models directly against a MockWebServer, with RetrofitClient pointed at it
 * before each test. Each test calls a view model, then polls its uiState with awaitValue while
 * idling the main looper so that main-thread work can run. Zero request counts prove that missing
 * tokens and empty carts are rejected before any network call.
 */
package br.com.alveren.vendas

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import br.com.alveren.vendas.data.local.LoginPreferences
import br.com.alveren.vendas.data.local.SellerPreferences
import br.com.alveren.vendas.data.remote.RetrofitClient
import br.com.alveren.vendas.ui.cart.CartViewModel
import br.com.alveren.vendas.ui.catalog.CatalogProduct
import br.com.alveren.vendas.ui.catalog.CatalogViewModel
import br.com.alveren.vendas.ui.customers.CustomerSearchViewModel
import br.com.alveren.vendas.ui.login.LoginViewModel
import br.com.alveren.vendas.ui.seller.SellerSelectionViewModel
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * The rules and error paths the screens rest on, where the view models decide them.
 */
@RunWith(RobolectricTestRunner::class)
class ViewModelRulesTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()

    @Before
    fun pointAtServer() {
        server.start()
        resetDataStore()
        RetrofitClient.updateBaseUrl(server.url("/").toString())
    }

    @After
    fun stopServer() = server.shutdown()

    /**
     * Polls read until done accepts the value or 10 seconds pass, idling the main looper every 10
     * ms. On timeout it returns the last value without failing, so the assertion that follows
     * reports the problem.
     */
    private fun <T> awaitValue(read: () -> T, done: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 10_000
        while (!done(read()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return read()
    }

    /**
     * Waits until loading ends with an error set, so a successful login would spin until the
     * timeout and return null.
     */
    private fun loginError(vm: LoginViewModel): String? {
        vm.login("maria", "1234", "ANDROID-test")
        return awaitValue({ vm.uiState.value }) { !it.loading && it.error != null }.error
    }

    @Test
    fun loginErrorsAreMappedToMessages() {
        val vm = LoginViewModel(app)
        assertEquals("Configure o token antes de acessar.", loginError(vm))
        assertEquals(0, server.requestCount)

        vm.updateApiToken("filial")
        // Each queued response serves one login. A 503 maps to the unavailable message, a 401
        // passes through the body's detail, and a 500 with a non-JSON body falls back to "Erro
        // 500".
        server.enqueue(MockResponse().setResponseCode(503))
        assertEquals("Servidor de dados não disponível.", loginError(vm))
        server.enqueue(MockResponse().setResponseCode(401).setBody("""{"detail":"Operador ou senha inválidos."}"""))
        assertEquals("Operador ou senha inválidos.", loginError(vm))
        server.enqueue(MockResponse().setResponseCode(500).setBody("Internal Server Error"))
        assertEquals("Erro 500", loginError(vm))
        // After shutdown the connection fails, which is reported with the same message as a 503.
        server.shutdown()
        assertEquals("Servidor de dados não disponível.", loginError(vm))
    }

    @Test
    fun sellersNeedTheLoginTokenAndAReloadClearsTheError() {
        val vm = SellerSelectionViewModel(SellerPreferences(app), LoginPreferences(app))
        vm.loadSellers()
        val state = awaitValue({ vm.uiState.value }) { !it.isLoading }
        assertEquals("Token inválido. Faça login novamente.", state.error)
        assertEquals(0, server.requestCount)

        // Once a login token is saved, a reload must succeed and clear the earlier error.
        runBlocking { LoginPreferences(app).saveToken("login") }
        server.enqueue(MockResponse().setBody("""[{"id":7,"nome":"Carlos Souza"}]"""))
        vm.loadSellers()
        val reloaded = awaitValue({ vm.uiState.value }) { it.sellers.isNotEmpty() }
        assertEquals(null, reloaded.error)
    }

    @Test
    fun customerSearchShowsOnlyTheNewestQuery() {
        // Echoes the query back as the customer's name and delays the "Mer" body by 500 ms, so the
        // older search answers after the newer one.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val query = request.requestUrl!!.queryParameter("query")
                return MockResponse().setBodyDelay(if (query == "Mer") 500L else 0L, TimeUnit.MILLISECONDS).setBody(
                    """[{"id":1,"nome_razao":"$query","cpf_cnpj":"","tipo_pessoa":"F","fone":"","email":"","logradouro":"",
                       "numero":"","bairro":"","cidade":"","uf":"","cep":"","limite_credito":0,"bloqueado":false,
                       "deleted":false,"updated_at":""}]""")
            }
        }
        val vm = CustomerSearchViewModel()
        vm.search("filial", "Mer")
        // Waiting for the first request ensures "Mer" is in flight before "José" is issued.
        awaitValue({ server.requestCount }) { it == 1 }
        vm.search("filial", "José")
        awaitValue({ vm.uiState.value }) { it.customers.isNotEmpty() }
        // One more second, past the 500 ms delay, gives a stale "Mer" reply time to overwrite the
        // list if it were accepted.
        val staleAnswered = System.currentTimeMillis() + 1_000
        awaitValue({ System.currentTimeMillis() }) { it > staleAnswered }
        assertEquals(listOf("José"), vm.uiState.value.customers.map { it.nomeRazao })
    }

    @Test
    fun catalogNeedsTheBranchTokenAndReportsStockChanges() {
        val vm = CatalogViewModel(app)
        vm.loadProducts("login")
        assertEquals("Token da filial não configurado.", awaitValue({ vm.uiState.value }) { !it.loading }.error)

        // The branch token is written straight into the sgc_vendas_prefs preferences under
        // api_token; the login token passed to loadProducts is not enough on its own.
        app.getSharedPreferences("sgc_vendas_prefs", Context.MODE_PRIVATE).edit().putString("api_token", "filial").commit()
        fun products(rice: Int, beans: Int) = MockResponse().setBody(
            """[{"id":1,"nome":"Arroz","unidade":"PCT","preco":24.9,"estoque_disponivel":$rice,"codigo_barras":null},
               {"id":2,"nome":"Feijão","unidade":null,"preco":8.5,"estoque_disponivel":$beans,"codigo_barras":"789"}]""")
        server.enqueue(products(10, 2))
        server.enqueue(products(9, 5))
        vm.loadProducts("login")
        assertEquals(null, awaitValue({ vm.uiState.value }) { it.products.isNotEmpty() }.error)
        vm.loadProducts("login")
        val state = awaitValue({ vm.uiState.value }) { it.error != null }
        // Both stock changes are counted, but only the decrease is listed: Arroz drops from 10 to
        // 9, while Feijão rising from 2 to 5 only adds to the count of 2.
        assertEquals("Estoque atualizado em 2 produtos.\n• Arroz (reduziu para 9)", state.error)
        // A null unidade becomes an empty string and stock 5 becomes 5.0.
        assertEquals(CatalogProduct(2, "Feijão", "", 8.5, 5.0, "789"), state.products[1])
    }

    @Test
    fun cartKeepsQuantitiesWithinStockAndSendsNoEmptyOrder() {
        // Beans have stock 2.0, so three adds and an increment leave quantity 2 and a total of 2 ×
        // 8.5 = 17.0.
        val vm = CartViewModel(app)
        val beans = CatalogProduct(2, "Feijão", "PCT", 8.5, 2.0)
        repeat(3) { vm.addProduct(beans) }
        vm.increment(2)
        assertEquals(2, vm.uiState.value.items.single().quantity)
        assertEquals(17.0, vm.uiState.value.total, 0.001)
        // Café's stock of 0.9 is below one unit, so it is not added.
        vm.addProduct(CatalogProduct(3, "Café", "UN", 15.9, 0.9))
        assertEquals(1, vm.uiState.value.items.size)

        // Two decrements from 2 remove the line entirely, and the total returns to 0.0.
        vm.decrement(2)
        vm.decrement(2)
        assertEquals(emptyList<Any>(), vm.uiState.value.items)
        assertEquals(0.0, vm.uiState.value.total, 0.001)

        val result = runBlocking { vm.enviarPedido("filial", 7, "José", null, "maria", "ANDROID-test") }
        assertEquals("Carrinho vazio", result.exceptionOrNull()?.message)
        assertEquals(0, server.requestCount)
    }
}
