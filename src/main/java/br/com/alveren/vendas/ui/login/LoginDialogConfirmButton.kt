package br.com.alveren.vendas.ui.login

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import br.com.alveren.vendas.data.local.LoginPreferences
import br.com.alveren.vendas.data.remote.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Applies the dialog drafts: the token goes to the view model and the DataStore, the backend URL to
 * the DataStore, the screen and RetrofitClient; then the dialog closes.
 */
@Composable
internal fun LoginDialogConfirmButton(
    viewModel: LoginViewModel,
    coroutineScope: CoroutineScope,
    loginPreferences: LoginPreferences,
    tempToken: String,
    tempBackendUrl: String,
    setBackendUrl: (String) -> Unit,
    dismiss: () -> Unit
) {
    TextButton(onClick = {
        viewModel.updateApiToken(tempToken)
        setBackendUrl(tempBackendUrl)
        RetrofitClient.updateBaseUrl(tempBackendUrl)
        coroutineScope.launch {
            loginPreferences.saveXApiToken(tempToken)
            loginPreferences.saveBackendUrl(tempBackendUrl)
        }
        dismiss()
    }) {
        Text("Salvar")
    }
}
