/*
 * Renders the login form: two outlined text fields write straight into the caller's operador and
 * senha MutableStates, and a full-width button calls viewModel.login with their trimmed values.
 * Below it, a row shows whether apiToken is set. All mutable state lives in the holders passed to
 * the constructor, so the caller must create and keep them and reads back whatever this form
 * changes. The "Configurar token" button copies apiToken and backendUrl.value into the temp
 * holders and sets showTokenDialog; nothing in this class draws a dialog. The private helpers at
 * the end build the label, placeholder and icon slots for both fields.
 */
package br.com.alveren.vendas.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * apiToken is a plain String rather than a State, so the enabled check and the token status row
 * reflect the value given when this instance was built; a new token shows only when the form is
 * rebuilt with it.
 */
internal class LoginFormContent(
    private val innerTextColor: Color,
    private val apiToken: String,
    private val buttonColor: Color,
    private val viewModel: LoginViewModel,
    private val dispositivo: String,
    private val operador: MutableState<String>,
    private val senha: MutableState<String>,
    private val uiState: State<LoginUiState>,
    private val tokenActionColor: Color,
    private val tempToken: MutableState<String>,
    private val backendUrl: MutableState<String>,
    private val tempBackendUrl: MutableState<String>,
    private val showTokenDialog: MutableState<Boolean>
) {
    /**
     * As an operator, invoke lets an instance be called like a composable, form(). Reading
     * uiState, operador and senha values here makes the form recompose when any of them change.
     */
    @Composable
    operator fun invoke() {
      Column(modifier = Modifier.padding(16.dp)) {
        // Every keystroke replaces operador.value as typed, with no trimming, so surrounding
        // spaces stay in the state until the login click trims them.
        OutlinedTextField(
          value = operador.value,
          onValueChange = { value: String ->
            operador.value = value
          },
          modifier = Modifier.fillMaxWidth(),
          textStyle = TextStyle(color = innerTextColor),
          label = operadorLabel(textColor = innerTextColor),
          placeholder = operadorPlaceholder(textColor = innerTextColor),
          leadingIcon = operadorLeadingIcon(tint = innerTextColor),
          singleLine = true,
          colors = OutlinedTextFieldDefaults.colors(
            cursorColor = innerTextColor,
            focusedBorderColor = innerTextColor,
            unfocusedBorderColor = innerTextColor.copy(alpha = 0.7f)
          )
        )
        Spacer(modifier = Modifier.height(12.dp))
        // PasswordVisualTransformation only masks what is drawn; senha.value still holds the plain
        // text that is later sent to login.
        OutlinedTextField(
          value = senha.value,
          onValueChange = { value: String ->
            senha.value = value
          },
          modifier = Modifier.fillMaxWidth(),
          textStyle = TextStyle(color = innerTextColor),
          label = senhaLabel(textColor = innerTextColor),
          placeholder = senhaPlaceholder(textColor = innerTextColor),
          leadingIcon = senhaLeadingIcon(tint = innerTextColor),
          visualTransformation = PasswordVisualTransformation(),
          singleLine = true,
          colors = OutlinedTextFieldDefaults.colors(
            cursorColor = innerTextColor,
            focusedBorderColor = innerTextColor,
            unfocusedBorderColor = innerTextColor.copy(alpha = 0.7f)
          )
        )
        Spacer(modifier = Modifier.height(20.dp))
        // All four conditions must hold. With operador "  " the field counts as blank and the
        // button stays disabled even if senha is filled. The loading check also blocks a second
        // login while the first is running.
        val enabled: Boolean = !uiState.value.loading
            && !operador.value.isBlank()
            && !senha.value.isBlank()
            && !apiToken.isBlank()
        val shape: RoundedCornerShape = RoundedCornerShape(12.dp)
        val buttonColors: ButtonColors = ButtonDefaults.buttonColors(
          containerColor = buttonColor,
          contentColor = Color.White
        )

        // Both values are trimmed at click time, so " joao " is sent as "joao", and a password
        // with leading or trailing spaces is sent without them.
        Button(
          onClick = {
            viewModel.login(operador.value.trim(), senha.value.trim(), dispositivo)
          },
          modifier = Modifier.fillMaxWidth().height(50.dp),
          enabled = enabled,
          shape = shape,
          colors = buttonColors
        ) {
          // While loading, a 20dp spinner replaces the label. The enabled check above disables the
          // button for the same period.
          if (uiState.value.loading) {
            CircularProgressIndicator(
              modifier = Modifier.size(20.dp),
              color = Color.White,
              strokeWidth = 2.dp
            )
          } else {
            Text(
              text = "Entrar",
              fontSize = 16.sp,
              fontWeight = FontWeight.Bold
            )
          }
        }
        Spacer(modifier = Modifier.height(16.dp))
        Column(modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        )
        {
          // Opens the token dialog pre-filled with the current token and backend URL
          TextButton(
            onClick = {
              tempToken.value = apiToken
              tempBackendUrl.value = backendUrl.value
              showTokenDialog.value = true
            },
            colors = ButtonDefaults.textButtonColors(
              contentColor = tokenActionColor
            )
          ) {
            Text(text = "Configurar token")
          }
          Row(modifier = Modifier.fillMaxWidth(),
              horizontalArrangement = Arrangement.Center,
              verticalAlignment = Alignment.CenterVertically
          ) {
            // This uses the same isBlank test as the enabled check, so whenever the red warning
            // shows, the login button is disabled.
            if (apiToken.isBlank()) {
              Icon(imageVector = Icons.Default.Warning,
                  contentDescription = "Token não configurado",
                  modifier = Modifier.size(16.dp), tint = Color.Red)
              Spacer(modifier = Modifier.width(6.dp))
              Text(text = "Token não configurado",
                  color = Color.Red, fontSize = 12.sp)
            } else
            {
              Icon(imageVector = Icons.Default.CheckCircle,
                  contentDescription = "Token configurado",
                  modifier = Modifier.size(16.dp), tint = Color(0xFF00E676))
              Spacer(modifier = Modifier.width(6.dp))
              Text(text = "Token configurado", color = Color(0xFF00E676),
                  fontSize = 12.sp)
            }

          }

        }
      }
    }
}

/**
 * Each helper returns a composable lambda instead of being a composable itself, which fits the
 * slot parameters of OutlinedTextField; the colour is captured when the lambda is built.
 */
private fun operadorLabel(textColor: Color): @Composable () -> Unit = {
    Text(text = "Operador", color = textColor)
}

private fun operadorPlaceholder(textColor: Color): @Composable () -> Unit = {
    Text(text = "Digite o operador", color = textColor)
}

/**
 * A null contentDescription marks the icon as decorative, leaving the "Operador" label to describe
 * the field.
 */
private fun operadorLeadingIcon(tint: Color): @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Person, contentDescription = null, tint = tint)
}

private fun senhaLabel(textColor: Color): @Composable () -> Unit = {
    Text(text = "Senha", color = textColor)
}

private fun senhaPlaceholder(textColor: Color): @Composable () -> Unit = {
    Text(text = "Digite a senha", color = textColor)
}

/**
 * Like the operador icon, this is decorative and tinted with innerTextColor so it matches the
 * field's text and border.
 */
private fun senhaLeadingIcon(tint: Color): @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Lock, contentDescription = null, tint = tint)
}
