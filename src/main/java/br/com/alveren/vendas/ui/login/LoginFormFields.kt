package br.com.alveren.vendas.ui.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

/**
 * The login form drawn by LoginFormContent, fed with LoginScreen's values. The fields, the login
 * button and "Configurar token" write back through the change callbacks; the dialog drafts have no
 * callback, so they keep what LoginScreen loaded or last typed into them.
 */
@Composable
internal fun LoginFormFields(
    white: Color,
    apiToken: String,
    buttonColor: Color,
    viewModel: LoginViewModel,
    deviceIdentifier: String,
    operador: String,
    onOperadorChange: (String) -> Unit,
    senha: String,
    onSenhaChange: (String) -> Unit,
    uiState: State<LoginUiState>,
    brand: Color,
    tempToken: String,
    tempBackendUrl: String,
    backendUrl: String,
    showTokenDialog: Boolean,
    onShowTokenDialogChange: (Boolean) -> Unit
) {
    LoginFormContent(
        innerTextColor = white,
        apiToken = apiToken,
        buttonColor = buttonColor,
        viewModel = viewModel,
        dispositivo = deviceIdentifier,
        operador = CallerState(operador, onOperadorChange),
        senha = CallerState(senha, onSenhaChange),
        uiState = uiState,
        tokenActionColor = brand,
        tempToken = mutableStateOf(tempToken),
        backendUrl = mutableStateOf(backendUrl),
        tempBackendUrl = mutableStateOf(tempBackendUrl),
        showTokenDialog = CallerState(showTokenDialog, onShowTokenDialogChange)
    )()
}

/**
 * A value owned by the caller seen as MutableState: reads give the value, writes go to onChange.
 */
private class CallerState<T>(private val current: T, private val onChange: (T) -> Unit) : MutableState<T> {
    override var value: T
        get() = current
        set(value) = onChange(value)

    override fun component1(): T = current

    override fun component2(): (T) -> Unit = onChange
}
