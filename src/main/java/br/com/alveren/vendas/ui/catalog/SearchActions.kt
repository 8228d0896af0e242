/*
 * Trailing actions for the search bar. A clear button empties the search text and shows only while
 * that text is non-empty. A scan button builds scanner options and starts the scanner through the
 * given launcher. Scan results come back through the launcher's own result callback, not through
 * this composable.
 */
package br.com.alveren.vendas.ui.catalog

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment

import br.com.alveren.vendas.AnyOrientationCaptureActivity

import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions

@Composable
internal fun SearchActions(
    barcodeLauncher: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>,
    searchState: MutableState<String>
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The clear button is left out of the row while the text is empty, so only the scan button
        // shows.
        if (searchState.value.isNotEmpty()) {
            IconButton(onClick = { searchState.value = "" }) {
                Icon(Icons.Rounded.Close, contentDescription = "Limpar")
            }
        }
        IconButton(
            onClick = {
                val options = ScanOptions().apply {
                    // Accepts every barcode format the library supports; orientation stays
                    // unlocked and capture runs in AnyOrientationCaptureActivity.
                    setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES)
                    setPrompt("Aponte para o código de barras")
                    // Camera id 0 picks the device's first camera.
                    setCameraId(0)
                    setBeepEnabled(true)
                    setBarcodeImageEnabled(false)
                    setOrientationLocked(false)
                    setCaptureActivity(AnyOrientationCaptureActivity::class.java)
                }
                barcodeLauncher.launch(options)
            }
        ) {
            Icon(Icons.Rounded.QrCodeScanner, contentDescription = "Ler")
        }
    }
}
