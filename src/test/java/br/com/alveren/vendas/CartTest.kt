/*
 * End-to-end cart tests built on the AppTestBase flow. Each test reaches the catalog through the
 * token dialog, login and seller choice, then adds products. It goes on to exercise the quantity
 * dialog, text and voice search, customer search and order submission, checking totals, messages
 * and the order JSON the test backend wrote.
 */
package br.com.alveren.vendas

import android.content.Intent
import android.os.Looper
import android.speech.RecognizerIntent
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CartTest : AppTestBase() {
    /**
     * Presses the named product's add button the given number of times, finding it by its content
     * description.
     */
    private fun add(product: String, times: Int = 1) =
        repeat(times) { compose.onNodeWithContentDescription("Adicionar $product").performClick() }

    /**
     * Leaves the cart open with one rice (24.90) and two beans (2 × 8.50). This is the starting
     * point for the first and third tests.
     */
    private fun openCartWithRiceAndBeans(seller: String = "Carlos Souza") {
        openCatalog(seller)
        add("Arroz Tipo 1 5kg")
        add("Feijão Carioca 1kg", 2)
        compose.onNodeWithContentDescription("Carrinho").performClick()
        waitForText("Produtos adicionados")
    }

    @Test
    fun quantitiesStayWithinStockAndZeroRemovesTheRow() {
        openCartWithRiceAndBeans()
        // The expected total is 24.90 + 17.00 = 41.90.
        compose.onNodeWithText("R$ 41.90").assertExists()
        // The test expects this second + press to leave 41.90 unchanged, so the increase must be
        // refused at the stock limit.
        compose.onAllNodesWithText("+")[1].performClick()
        compose.onNodeWithText("R$ 41.90").assertExists()

        compose.onNode(hasText("Arroz Tipo 1 5kg") and hasClickAction()).performClick()
        // Decreasing the rice from 1 to 0 closes the dialog and drops the row, leaving only the
        // beans' 17.00.
        compose.onNode(hasText("-") and hasAnyAncestor(isDialog())).performClick()
        compose.onNodeWithText("OK").assertDoesNotExist()
        compose.onNodeWithText("Arroz Tipo 1 5kg").assertDoesNotExist()
        compose.onNodeWithText("R$ 17.00").assertExists()

        // Only the beans row has a - button left; after pressing it, Remover must empty the cart.
        compose.onNodeWithText("-").performClick()
        compose.onNodeWithContentDescription("Remover").performClick()
        compose.onNodeWithText("Carrinho vazio", substring = true).assertExists()
    }

    @Test
    fun productFoundByTextOrVoiceIsAddedAfterConfirming() {
        openCatalog()
        compose.onNodeWithContentDescription("Carrinho").performClick()
        field("Buscar").performTextReplacement("xyz")
        compose.onNodeWithContentDescription("Buscar produto").performClick()
        // A search with no match reports the searched text instead of opening the add dialog.
        waitForText("Produto não encontrado: xyz")

        field("Buscar").performTextReplacement("soja")
        compose.onNodeWithContentDescription("Buscar produto").performClick()
        waitForText("Adicionar produto")
        compose.onNodeWithText("Adicionar").performClick()
        // Confirming the found soy product adds it with a 7.20 subtotal.
        waitForText("Subtotal: R$ 7.20")

        compose.onNodeWithContentDescription("Reconhecimento por voz").performClick()
        compose.onNodeWithText("Falar").performClick()
        // The speech request is answered with "arroz", and the returned intent shows that the
        // recognizer action was requested.
        val speech = answerActivity(Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("arroz")))
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.action)
        waitForText("Adicionar produto")
        compose.onNodeWithText("Adicionar").performClick()
        waitForText("Subtotal: R$ 24.90")
        // 7.20 + 24.90 gives the 32.10 total.
        compose.onNodeWithText("R$ 32.10").assertExists()
    }

    @Test
    fun orderWithSearchedCustomerIsRecordedAndLowersStock() {
        openCartWithRiceAndBeans(seller = "Ana Lima")
        compose.onNodeWithContentDescription("Buscar cliente").performClick()
        field("Nome ou CPF/CNPJ").performTextReplacement("jo")
        waitForText("José Pereira")
        compose.onNodeWithText("José Pereira", substring = true).performClick()
        field("Cliente").assertTextContains("José Pereira")

        compose.onNodeWithText("Finalizar pedido").performClick()
        waitForText("Pedido 1 registrado.")
        // The snackbar's few seconds pass on the main looper's clock, which only the test moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // After the order, the message names 2 updated products, and one stock line now reads 9.
        waitForText("Estoque atualizado em 2 produtos.")
        compose.onNodeWithText("Estoque: 9").assertExists()

        // The recorded order must carry seller 9 (Ana Lima), customer 102, the logged-in operator,
        // and the items in cart order: product 1 once and product 2 twice.
        val order = JSONObject(backend.ordersFile.readText())
        assertEquals(9, order.getInt("vendedor_id"))
        assertEquals(102, order.getInt("cliente_id"))
        assertEquals("José Pereira", order.getString("cliente_nome"))
        assertEquals("maria", order.getString("operador"))
        val itens = order.getJSONArray("itens")
        assertEquals(listOf(1 to 1.0, 2 to 2.0), (0 until itens.length()).map {
            itens.getJSONObject(it).let { item -> item.getInt("produto_id") to item.getDouble("quantidade") }
        })
        compose.onNodeWithContentDescription("Carrinho").performClick()
        // A recorded order leaves the cart empty.
        waitForText("Carrinho vazio")
    }
}
