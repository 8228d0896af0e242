/*
 * Renders the sales app's login screen. It collects the operator and password, shows a
 * configuration dialog for the branch API token and backend URL, and hands control onward after a
 * successful login. LoginViewModel's uiState supplies the token, branch, error and success flag,
 * while remembered local states hold the form input and the dialog drafts. On first composition,
 * any persisted token and URL are pushed into the view model and RetrofitClient. When the state
 * reports success with a non-blank token, the session data is saved before onLoginSuccess is
 * called.
 */
package br.com.alveren.vendas.ui.login

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import br.com.alveren.vendas.R
import br.com.alveren.vendas.data.local.LoginPreferences
import br.com.alveren.vendas.data.remote.RetrofitClient
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

@Composable
fun LoginScreen(
    onLoginSuccess: (String) -> Unit,
    viewModel: LoginViewModel = viewModel()
) {
    // collectAsState recomposes this function on every uiState emission, so each read of
    // uiState.value below reflects the latest state.
    val uiState = viewModel.uiState.collectAsState()
    var operador by remember { mutableStateOf("") }
    var senha by remember { mutableStateOf("") }
    // A null Build.MODEL falls back to UNKNOWN; for example, a model of "Pixel 7" yields
    // "ANDROID-Pixel 7".
    val deviceIdentifier = "ANDROID-${Build.MODEL ?: "UNKNOWN"}"
    val apiToken = uiState.value.apiToken
    
    var showTokenDialog by remember { mutableStateOf(false) }
    // remember keeps only the first apiToken it sees, so later view model changes do not reach the
    // draft; the startup load and the QR scan set it explicitly.
    var tempToken by remember { mutableStateOf(apiToken) }
    // tempBackendUrl is the dialog's editable draft, while backendUrl holds the committed value
    // set by the startup load or the confirm callback.
    var tempBackendUrl by remember { mutableStateOf("") }
    var backendUrl by remember { mutableStateOf("") }
    val context = LocalContext.current
    // remember keeps a single LoginPreferences instance for as long as this screen stays in
    // composition.
    val loginPreferences = remember { LoginPreferences(context) }
    val coroutineScope = rememberCoroutineScope()
    
    // Scanner para token
    val tokenScannerLauncher = rememberLauncherForActivityResult(ScanContract()) { result ->
        result.contents?.let { scanned ->
            if (scanned.isNotBlank()) {
                // A cancelled scan (null contents) or a blank one leaves the draft unchanged;
                // otherwise the surrounding whitespace is stripped before storing.
                tempToken = scanned.trim()
            }
        }
    }

    // Carregar token e URL do backend persistidos
    LaunchedEffect(Unit) {
        // With a Unit key this runs once per entry into composition. A blank or missing persisted
        // token is ignored, so the view model keeps whatever token it already has.
        val persistedToken = loginPreferences.getXApiToken()
        if (!persistedToken.isNullOrBlank()) {
            viewModel.updateApiToken(persistedToken)
            tempToken = persistedToken
        }
        
        // Carregar URL do backend persistida
        val persistedBackendUrl = loginPreferences.getBackendUrl()
        if (!persistedBackendUrl.isNullOrBlank()) {
            backendUrl = persistedBackendUrl
            tempBackendUrl = persistedBackendUrl
            // Applying the URL at startup points API calls at the saved server before the user
            // tries to log in.
            RetrofitClient.updateBaseUrl(persistedBackendUrl)
        }
    }

    // Navegar quando login sucesso
    LaunchedEffect(uiState.value.success, uiState.value.token) {
        // The effect restarts whenever success or token changes; a repeated emission with the same
        // pair does not trigger navigation again.
        val token = uiState.value.token
        val branch = uiState.value.branchName
        // Both conditions are required, so a success flag paired with a null or blank token
        // neither saves anything nor navigates.
        if (uiState.value.success && !token.isNullOrBlank()) {
            loginPreferences.saveToken(token)
            if (!branch.isNullOrBlank()) loginPreferences.saveBranchName(branch)
            // Persiste o operador informado
            if (operador.isNotBlank()) loginPreferences.saveOperador(operador.trim())
            // Navigation happens only after the token, branch and operator writes have been
            // issued.
            onLoginSuccess(token)
        }
    }

    val backgroundGradient = Brush.verticalGradient(listOf(Color.White, Color(0xFF222222)))
    val white = Color.White
    val cardBg = Color(0xFF424242)
    val buttonColor = Color(0xFF616161)
    val brand = Color(0xFF64B5F6)
    val errorColor = Color(0xFFFF9800)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundGradient)
            .padding(horizontal = 24.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(32.dp))
            Image(painterResource(id = R.drawable.sgc), contentDescription = "Logo SGC", modifier = Modifier.size(140.dp))
            Text("SGC Vendas", color = Color.Black, fontSize = 24.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp, bottom = 24.dp))

            // Card principal de login
            Surface(color = cardBg, shape = RoundedCornerShape(20.dp), shadowElevation = 8.dp, modifier = Modifier.fillMaxWidth()) {
                // The form receives both the current values and setter lambdas, so the operator,
                // the password and the dialog visibility all stay owned by this screen. The dialog
                // drafts are passed in as read-only values.
                LoginFormFields(
                    white = white,
                    apiToken = apiToken,
                    buttonColor = buttonColor,
                    viewModel = viewModel,
                    deviceIdentifier = deviceIdentifier,
                    operador = operador,
                    onOperadorChange = { operador = it },
                    senha = senha,
                    onSenhaChange = { senha = it },
                    uiState = uiState,
                    brand = brand,
                    tempToken = tempToken,
                    tempBackendUrl = tempBackendUrl,
                    backendUrl = backendUrl,
                    showTokenDialog = showTokenDialog,
                    onShowTokenDialogChange = { showTokenDialog = it }
                )
            }

            // The error text is shown only when error is non-null; the ?: "" fallback exists only
            // to satisfy the String type.
            if (uiState.value.error != null) {
                Spacer(Modifier.height(16.dp))
                Text(uiState.value.error ?: "", color = errorColor, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            }
        }
        
        // Legenda fixa no rodapé com link para o site
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 60.dp)
                .align(Alignment.BottomCenter),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This footer is pinned to the bottom of the outer Box, independent of the login
            // column above it.
            Text(
                text = "Desenvolvido por: João Exemplo", 
                color = Color.White, 
                fontSize = 12.sp, 
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(2.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .clickable {
                        // The Row click sends an ACTION_VIEW intent for the site, letting the
                        // system pick the app that opens it.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.empresa-exemplo.example"))
                        context.startActivity(intent)
                    }
                    .padding(4.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.Language,
                    contentDescription = "Abrir site",
                    tint = brand,
                    modifier = Modifier.size(16.dp)
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = "www.empresa-exemplo.example", 
                    color = brand, 
                    fontSize = 12.sp, 
                    textAlign = TextAlign.Center
                )
            }
        }
    }
    
    // Dialog para configurar token e servidor
    if (showTokenDialog) {
        // The dialog is composed only while showTokenDialog is true. Tapping outside, pressing
        // back or choosing Cancel only closes it, so the drafts are not applied and reappear when
        // the dialog reopens. Applying the token and URL is left to LoginDialogConfirmButton,
        // which receives the drafts, the preferences, the coroutine scope and callbacks for
        // setting backendUrl and dismissing.
        AlertDialog(
            onDismissRequest = { showTokenDialog = false },
            title = { 
                Text("Configuração") 
            },
            text = {
                Column {
                    Text("Informe o token da filial (X-Api-Token) fornecido pelo SGC.", fontSize = 13.sp)
                    Spacer(Modifier.height(6.dp))
                    // Typing changes only the draft; the view model keeps its current token until
                    // the confirm button acts on the draft.
                    OutlinedTextField(
                        value = tempToken,
                        onValueChange = { tempToken = it },
                        textStyle = TextStyle(fontSize = 13.sp),
                        label = {
                            Text(
                                "X-Api-Token",
                                fontSize = 13.sp
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        trailingIcon = {
                            IconButton(onClick = {
                                val options = ScanOptions().apply {
                                    setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                                    setPrompt("Escaneie o QR do token")
                                    setBeepEnabled(false)
                                }
                                tokenScannerLauncher.launch(options)
                            }) {
                                Icon(Icons.Default.QrCode, contentDescription = "Ler QR")
                            }
                        }
                    )
                    Spacer(Modifier.height(10.dp))
                    Text("Servidor (backend FastAPI).", fontSize = 13.sp)
                    Spacer(Modifier.height(4.dp))
                    // The URL draft is not checked here; whatever text is entered is passed as-is
                    // to the confirm button.
                    OutlinedTextField(
                        value = tempBackendUrl,
                        onValueChange = { tempBackendUrl = it },
                        label = { Text("URL Backend", fontSize = 13.sp) },
                        textStyle = TextStyle(fontSize = 13.sp),
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                }
            },
            confirmButton = { 
                LoginDialogConfirmButton(
                    viewModel = viewModel,
                    coroutineScope = coroutineScope,
                    loginPreferences = loginPreferences,
                    tempToken = tempToken,
                    tempBackendUrl = tempBackendUrl,
                    setBackendUrl = { backendUrl = it },
                    dismiss = { showTokenDialog = false }
                )
            },
            dismissButton = {
                TextButton(onClick = { showTokenDialog = false }) { Text("Cancelar") }
            }
        )
    }
}
