/*
 * Checks the catalog screen end to end on Robolectric. A typed search narrows the list, a scanner
 * answer filters to one barcode, and repeated add taps stop at the product's stock. Each step
 * clears the previous filter first, so the order of clicks matters.
 */
package br.com.alveren.vendas

import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogTest : AppTestBase() {
    @Test
    fun searchScanAndAddWithinStock() {
        openCatalog()
        field("Buscar produto").performTextReplacement("feij")
        compose.onNodeWithText("Arroz Tipo 1 5kg").assertDoesNotExist()
        compose.onNodeWithText("Feijão Carioca 1kg").assertExists()

        compose.onNodeWithContentDescription("Limpar").performClick()
        compose.onNodeWithContentDescription("Ler").performClick()
        // The scanner is answered with a canned SCAN_RESULT extra. The returned intent shows that
        // the activity launched was AnyOrientationCaptureActivity.
        val scan = answerActivity(Intent().putExtra("SCAN_RESULT", "7891000300307"))
        assertEquals(AnyOrientationCaptureActivity::class.java.name, scan.component?.className)
        compose.onNodeWithText("Feijão Carioca 1kg").assertDoesNotExist()
        compose.onNodeWithContentDescription("Adicionar Café Torrado 500g").assertIsNotEnabled()

        compose.onNodeWithContentDescription("Limpar").performClick()
        // Three taps on the beans' add button leave the count at 2 and disable the button, so the
        // third tap is refused.
        repeat(3) { compose.onNodeWithContentDescription("Adicionar Feijão Carioca 1kg").performClick() }
        compose.onNodeWithContentDescription("Adicionar Feijão Carioca 1kg").assertIsNotEnabled()
        compose.onNodeWithText("2").assertExists()
    }
}
