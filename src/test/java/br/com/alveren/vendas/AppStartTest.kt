/*
 * Checks the app's first screen with nothing configured: the logo and title are shown, Entrar is
 * disabled, and the token is reported as not configured.
 */
package br.com.alveren.vendas

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * The rule launches MainActivity itself, so each test starts from the real entry point.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsLoginScreenWithLogo() {
        compose.onNodeWithContentDescription("Logo SGC").assertIsDisplayed()
        compose.onNodeWithText("SGC Vendas").assertIsDisplayed()
        compose.onNodeWithText("Entrar").assertIsNotEnabled()
        compose.onNodeWithText("Token não configurado").assertIsDisplayed()
    }
}
