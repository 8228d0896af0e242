/*
 * Covers the login screen. A configured token and backend URL must survive closing and relaunching
 * the activity. A wrong password shows the server's message before a correct login reaches seller
 * selection, and the token can also be filled from a QR scan.
 */
package br.com.alveren.vendas

import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTestBase() {
    @Test
    fun savedTokenAndServerComeBackAndLoginReachesSellers() {
        configure()
        // Closing the scenario and launching again checks that the token and URL come back from
        // storage, not from the old activity.
        scenario.close()
        launch()
        waitForText("Token configurado")
        compose.onNodeWithText("Configurar token").performClick()
        field("URL Backend").assertTextContains(backend.url)
        compose.onNodeWithText("Cancelar").performClick()

        login(senha = "errada")
        waitForText("Operador ou senha inválidos.")
        login()
        waitForText("Selecione o vendedor")
    }

    @Test
    fun tokenIsReadFromQrCode() {
        launch()
        compose.onNodeWithText("Entrar").assertIsNotEnabled()
        compose.onNodeWithText("Configurar token").performClick()
        compose.onNodeWithContentDescription("Ler QR").performClick()
        // The scanned value has spaces around the token, and the field is only checked to contain
        // the token.
        val scan = answerActivity(Intent().putExtra("SCAN_RESULT", " ${TestBackend.TOKEN} "))
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.component?.className)
        field("X-Api-Token").assertTextContains(TestBackend.TOKEN)
    }
}
