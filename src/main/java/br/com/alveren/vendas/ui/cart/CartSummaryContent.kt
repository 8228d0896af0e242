/*
 * Renders the cart's checkout panel, which has a customer name field with a search button, the
 * order total and a submit button. The class owns no state. It reads and writes the State objects
 * the caller passes in, so the caller sees every change. Typing in the field writes nomeCliente
 * and resets clienteId, while the search icon only sets showCustomerDialog to true. The button is
 * enabled only when the cart has items and the name, token and operator code are non-blank. A
 * click launches submitCart in the given scope, which calls viewModel.enviarPedido and then either
 * clears the cart and customer and runs onFinalize, or shows the error.
 */
package br.com.alveren.vendas.ui.cart

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonSearch
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CartSummaryContent(
    private val innerTextColor: Color,
    private val scope: CoroutineScope,
    private val viewModel: CartViewModel,
    private val apiToken: State<String>,
    private val vendedorId: Int,
    private val operadorCodigo: State<String>,
    private val onFinalize: () -> Unit,
    private val nomeCliente: MutableState<String>,
    private val clienteId: MutableState<Int?>,
    private val showCustomerDialog: MutableState<Boolean>,
    private val uiState: State<CartUiState>,
    private val dispositivo: String,
    private val snackbarHostState: SnackbarHostState,
) {
    /**
     * As an operator invoke, an instance is called like a composable function, e.g. content(),
     * inside a composition.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Any edit clears clienteId, so a customer picked earlier never travels with a name
            // typed afterwards; a hand-typed name is sent with a null id.
            OutlinedTextField(
                value = nomeCliente.value,
                onValueChange = {
                    nomeCliente.value = it
                    clienteId.value = null
                },
                label = { CartNameLabel(innerTextColor) },
                placeholder = { CartNamePlaceholder(innerTextColor) },
                singleLine = true,
                trailingIcon = { CartNameTrailing(showCustomerDialog, innerTextColor) },
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .padding(bottom = 16.dp),
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = innerTextColor,
                    focusedBorderColor = innerTextColor,
                    unfocusedBorderColor = innerTextColor.copy(alpha = 0.6f),
                ),
                textStyle = MaterialTheme.typography.bodyMedium.copy(color = innerTextColor)
            )

            Row(
                modifier = Modifier.fillMaxWidth(0.9f),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Total", color = innerTextColor.copy(alpha = 0.8f), fontSize = 14.sp)
                // Reads uiState on each recomposition, and %.2f rounds to two decimals in the
                // default locale, so a total of 12.5 shows as R$ 12.50, or R$ 12,50 under a
                // Brazilian locale.
                Text(
                    text = "R$ %.2f".format(uiState.value.total),
                    color = innerTextColor, fontSize = 18.sp, fontWeight = FontWeight.Bold
                )
            }
            Spacer(modifier = Modifier.height(12.dp))
            // All four must hold; with items, token and operator set but a name of only spaces the
            // result is false and the button stays disabled. clienteId is not checked, so a name
            // without a picked customer can still be sent.
            val canFinalize = uiState.value.items.isNotEmpty() &&
                nomeCliente.value.isNotBlank() && apiToken.value.isNotBlank() &&
                operadorCodigo.value.isNotBlank()
            // onClick cannot suspend, so the send and the snackbar run in a coroutine launched in
            // the caller's scope.
            Button(
                onClick = {
                    scope.launch {
                        // The State holders are passed rather than their values, so submitCart
                        // reads token, name and operator at send time and can reset name and id
                        // afterwards.
                        submitCart(
                            viewModel = viewModel,
                            vendedorId = vendedorId,
                            dispositivo = dispositivo,
                            apiToken = apiToken,
                            nomeCliente = nomeCliente,
                            clienteId = clienteId,
                            operadorCodigo = operadorCodigo,
                            snackbarHostState = snackbarHostState,
                            onFinalize = onFinalize
                        )
                    }
                },
                enabled = canFinalize,
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .height(48.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF303030),
                    contentColor = Color.White
                )
            ) {
                CartSubmitLabel()
            }
        }
    }
}

/**
 * Sends the order with the trimmed customer name and the picked customer id. On success the
 * backend's message shows, the cart and the customer are cleared and onFinalize runs; on failure
 * the error shows and the cart stays.
 */
private suspend fun submitCart(
    viewModel: CartViewModel,
    vendedorId: Int,
    dispositivo: String,
    apiToken: State<String>,
    nomeCliente: MutableState<String>,
    clienteId: MutableState<Int?>,
    operadorCodigo: State<String>,
    snackbarHostState: SnackbarHostState,
    onFinalize: () -> Unit
) {
    // enviarPedido returns a Result. The name is trimmed, but the operator code is sent as is. On
    // failure nothing is reset, so the same cart and name can be sent again, and a null error
    // message falls back to a fixed text.
    viewModel.enviarPedido(
        token = apiToken.value,
        vendedorId = vendedorId,
        clienteNome = nomeCliente.value.trim(),
        clienteId = clienteId.value,
        operador = operadorCodigo.value,
        dispositivo = dispositivo
    ).onSuccess { response ->
        viewModel.clear()
        // Emptying the name makes canFinalize false until a new name is typed.
        nomeCliente.value = ""
        clienteId.value = null
        // showSnackbar suspends until the snackbar is dismissed or times out, so onFinalize runs
        // only after the backend message has left the screen.
        snackbarHostState.showSnackbar(response.message)
        onFinalize()
    }.onFailure { error ->
        snackbarHostState.showSnackbar(error.message ?: "Erro ao enviar pedido")
    }
}

@Composable
private fun CartNameLabel(textColor: Color) {
    Text(text = "Cliente", color = textColor)
}

/**
 * Dimmed to 70% alpha so the hint reads differently from typed text.
 */
@Composable
private fun CartNamePlaceholder(textColor: Color) {
    Text(text = "Nome do cliente", color = textColor.copy(alpha = 0.7f))
}

/**
 * Opens the customer search dialog.
 */
@Composable
private fun CartNameTrailing(showCustomerDialog: MutableState<Boolean>, tint: Color) {
    // Only sets the flag to true; closing the dialog and resetting the flag are left to whatever
    // observes showCustomerDialog.
    IconButton(onClick = { showCustomerDialog.value = true }) {
        // contentDescription gives screen readers a label for this icon-only button.
        Icon(Icons.Default.PersonSearch, contentDescription = "Buscar cliente", tint = tint)
    }
}

/**
 * Declared on RowScope because Button content is a RowScope lambda, and that scope is handed on to
 * checkoutLabel.
 */
@Composable
private fun RowScope.CartSubmitLabel() {
    ComposableSingletonsCartScreenKt.checkoutLabel(this)
}
