/*
 * Voice search dialog. The Falar button starts the platform speech recognizer for free-form
 * Brazilian Portuguese speech, and the launcher's result callback forwards the first recognized
 * text as search text.
 */
package br.com.alveren.vendas.ui.cart

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * "Falar" starts the system speech recognizer; the first recognized text goes to onSubmit.
 */
@Composable
fun VoiceInputDialog(
    onDismiss: () -> Unit,
    onSubmit: (String) -> Unit,
    containerColor: Color,
    contentColor: Color
) {
    // The launcher is registered and remembered across recompositions so the recognizer's result
    // comes back to this callback. The first entry of EXTRA_RESULTS is taken.
    val speechLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val text = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        // A cancelled recognizer, missing results or blank text are all ignored, so onSubmit never
        // gets an empty string. Closing the dialog after a result is left to the caller.
        if (result.resultCode == Activity.RESULT_OK && !text.isNullOrBlank()) onSubmit(text)
    }
    // The title, the text and both button labels use contentColor, so the caller's colors apply
    // throughout.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = containerColor,
        titleContentColor = contentColor,
        textContentColor = contentColor,
        title = { Text("Busca por voz") },
        text = { Text("Toque em Falar e diga o nome do produto.") },
        confirmButton = {
            TextButton(onClick = {
                speechLauncher.launch(
                    Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR")
                        .putExtra(RecognizerIntent.EXTRA_PROMPT, "Diga o nome do produto")
                )
            }) { Text("Falar", color = contentColor) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar", color = contentColor) }
        }
    )
}
