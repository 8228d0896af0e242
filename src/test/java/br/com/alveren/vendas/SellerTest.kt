/*
 * Logs in and checks that Carlos Souza starts selected. It then picks Ana Lima, confirms, and
 * expects the catalog, recognised by a price starting "R$ 24", to show the chosen seller and the
 * branch name.
 */
package br.com.alveren.vendas

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SellerTest : AppTestBase() {
    @Test
    fun chosenSellerHeadsTheCatalog() {
        configure()
        login()
        waitForText("Ana Lima")
        compose.onNodeWithText("Carlos Souza").assertIsSelected()
        compose.onNodeWithText("Ana Lima").performClick()
        compose.onNodeWithText("Confirmar").performClick()
        waitForText("R$ 24")
        compose.onNodeWithText("Ana Lima").assertIsDisplayed()
        compose.onNodeWithText("Filial Centro").assertIsDisplayed()
    }
}
