/*
 * Shows the shopping cart: a search field that sends typed or spoken text to the view model, the
 * list of cart items with quantity controls, a summary section and any error message. The screen
 * reads CartViewModel.uiState, and every change (search, add, increment, decrement, remove) goes
 * back through the view model, which then emits a new state that recomposes the list. Remembered
 * local state decides which dialogs are open: voice input, the quantity editor keyed by list
 * index, and customer search. The product dialog is instead driven by
 * uiState.isProductDialogVisible. The chosen customer, the stored API token and operator flows,
 * and the device id are all passed to the summary section.
 */
package br.com.alveren.vendas.ui.cart

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.alveren.vendas.data.local.LoginPreferences
import br.com.alveren.vendas.ui.customers.CustomerSearchDialog
import kotlinx.coroutines.launch

/**
 * vendorId goes to the summary section as the seller id, and onOrderDone becomes its finalize
 * callback.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CartScreen(
    onBack: () -> Unit,
    onOrderDone: () -> Unit = {},
    viewModel: CartViewModel,
    token: String,
    vendorId: Int
) {
    // The State object is kept as well as the delegated value below, because CartSummaryContent
    // takes the State itself while this composable reads the current value.
    val cartState = viewModel.uiState.collectAsState()
    val uiState by cartState
    // The text is only local; a search runs when the search icon is tapped, not on each keystroke.
    var searchText by remember { mutableStateOf("") }
    // Index into uiState.items of the row whose quantity dialog is open; null means no dialog is
    // shown.
    var pendingEditIndex by remember { mutableStateOf<Int?>(null) }
    var showVoiceDialog by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // These three are kept as MutableState objects rather than delegated values so the same
    // holders can be passed to CartSummaryContent and written by the customer dialog below.
    val nomeCliente = remember { mutableStateOf("") }
    val clienteId = remember { mutableStateOf<Int?>(null) }
    val showCustomerDialog = remember { mutableStateOf(false) }

    val context = LocalContext.current
    // Remembered so recomposition reuses one LoginPreferences instead of building a new one each
    // time.
    val loginPreferences = remember { LoginPreferences(context) }
    // Both values start as an empty string until the stored flows emit, which keeps the order
    // button disabled until then.
    val apiToken = loginPreferences.apiTokenFlow.collectAsState(initial = "")
    val operador = loginPreferences.operadorFlow.collectAsState(initial = "")
    // Built once per composition from the device model, so a model "Pixel 7" gives "ANDROID-Pixel
    // 7"; "UNKNOWN" is used if MODEL is null.
    val deviceId = remember { "ANDROID-${android.os.Build.MODEL ?: "UNKNOWN"}" }

    // The background fades from white at the top to dark gray at the bottom, behind white text.
    val gradient = Brush.verticalGradient(
        colors = listOf(
            Color.White,
            Color.DarkGray
        )
    )
    val primaryColor = Color(0xFF424242)
    val textColor = Color.White
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Carrinho") },
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsCartScreenKt.backIcon) }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(gradient)
                .padding(padding)
                .padding(16.dp)
        ) {
            // Product search field: the leading icon runs a text search, and the trailing icon
            // opens voice input, which searches in the same way.
            OutlinedTextField(
                value = searchText,
                onValueChange = { searchText = it },
                label = { Text("Buscar") },
                leadingIcon = {
                    IconButton(onClick = {
                        searchText.takeIf { it.isNotBlank() }?.let(viewModel::search)
                    }) {
                        Icon(Icons.Default.Search, contentDescription = "Buscar produto")
                    }
                },
                trailingIcon = {
                    IconButton(onClick = { showVoiceDialog = true }) {
                        Icon(Icons.Default.Mic, contentDescription = "Reconhecimento por voz")
                    }
                },
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(modifier = Modifier.height(12.dp))

            // With no items, the list and summary are replaced by a hint text.
            if (uiState.items.isNotEmpty()) {
                Text(
                    text = "Produtos adicionados",
                    color = textColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
                val cartItems = uiState.items
                // weight(1f) lets the list take only the height left in the Column, which keeps
                // the summary below it on screen.
                LazyColumn(modifier = Modifier.weight(1f)) {
                    // Rows are keyed by product id and their callbacks act on that id; a tap on a
                    // row opens its quantity dialog.
                    items(
                        count = cartItems.size,
                        key = CartItemKey({ (it as CartItem).product.id }, cartItems),
                        contentType = CartItemContentType(CartItemsNullContentType, cartItems)
                    ) { index ->
                        val item = cartItems[index]
                        // A tap anywhere on the card opens the quantity dialog for this row's
                        // index.
                        Box(modifier = Modifier.clickable { pendingEditIndex = index }) {
                            // Every callback goes to the view model by product id, not by index,
                            // so it still hits the right product if the list reorders before the
                            // tap is handled.
                            CartItemCard(
                                item = item,
                                containerColor = primaryColor,
                                textColor = textColor,
                                onIncrease = { viewModel.increment(item.product.id) },
                                onDecrease = { viewModel.decrement(item.product.id) },
                                onRemove = {
                                    viewModel.removeProduct(item.product.id)
                                    coroutineScope.launch {
                                        snackbarHostState.showSnackbar("Produto removido")
                                    }
                                }
                            )
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                    }
                }
                // The trailing () invokes the result of CartSummaryContent. The token, operator,
                // customer and dialog holders are passed as State objects, not values, so the
                // summary sees later updates.
                CartSummaryContent(
                    innerTextColor = textColor,
                    scope = coroutineScope,
                    viewModel = viewModel,
                    apiToken = apiToken,
                    vendedorId = vendorId,
                    operadorCodigo = operador,
                    onFinalize = onOrderDone,
                    nomeCliente = nomeCliente,
                    clienteId = clienteId,
                    showCustomerDialog = showCustomerDialog,
                    uiState = cartState,
                    dispositivo = deviceId,
                    snackbarHostState = snackbarHostState
                )()
            } else {
                Text(
                    text = "Carrinho vazio. Faça o scan de um código de barras ou adicione um item por voz usando o botão acima da lista.",
                    color = textColor,
                    fontSize = 16.sp
                )
            }

            // Shown under either branch whenever the state carries an error message.
            uiState.errorMessage?.let { message ->
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = message,
                    color = Color(0xFFFFCDD2),
                    fontSize = 14.sp
                )
            }
        }

        if (showVoiceDialog) {
            // A voice result is searched like typed text and closes the dialog; dismissing only
            // closes it.
            VoiceInputDialog(
                onDismiss = { showVoiceDialog = false },
                onSubmit = {
                    viewModel.search(it)
                    showVoiceDialog = false
                },
                containerColor = Color(0xFF0F1A20),
                contentColor = Color.White
            )
        }

        // Comparing with true also covers a null flag, which is treated as hidden.
        if (uiState.isProductDialogVisible == true) {
            AddProductDialog(
                product = uiState.productResponse,
                onDismiss = { viewModel.hideAddProductDialog() },
                onConfirm = { product ->
                    viewModel.hideAddProductDialog()
                    viewModel.addProduct(product)
                }
            )
        }

        // The index must still be within uiState.items at this point, or the lookup throws, so a
        // decrease that removes the row closes the dialog first; otherwise it stays open until
        // pendingEditIndex is set back to null.
        pendingEditIndex?.let { index ->
            val item = uiState.items[index]
            // The item is read from the latest uiState on each recomposition, so the dialog shows
            // the current quantity after each increase or decrease.
            SelectionDialog(
                item = item,
                onIncrease = { viewModel.increment(item.product.id) },
                onDecrease = {
                    if (item.quantity == 1) pendingEditIndex = null
                    viewModel.decrement(item.product.id)
                },
                onDismiss = { pendingEditIndex = null }
            )
        }

        // This composable only ever sets showCustomerDialog to false. Opening it is left to
        // CartSummaryContent, which receives the same state.
        if (showCustomerDialog.value) {
            // The token is read from the flow's current value here, so it is the empty initial
            // value until LoginPreferences has emitted.
            CustomerSearchDialog(
                apiToken = apiToken.value,
                onDismiss = { showCustomerDialog.value = false },
                onCustomerSelected = { customer ->
                    nomeCliente.value = customer.nomeRazao
                    clienteId.value = customer.id
                    showCustomerDialog.value = false
                }
            )
        }
    }
}

/**
 * Stateless card for one cart line: it only displays the item and reports taps through its three
 * callbacks.
 */
@Composable
private fun CartItemCard(
    item: CartItem,
    containerColor: Color,
    textColor: Color,
    onIncrease: () -> Unit,
    onDecrease: () -> Unit,
    onRemove: () -> Unit
) {

    // Border color shared by the circular minus and plus buttons.
    val strokeColor = Color(0xFF64B5F6)

    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = containerColor,
        shape = RoundedCornerShape(16.dp),
        shadowElevation = 4.dp

    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                text = item.product.nome,
                color = textColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "Unid: ${item.product.unidade}",
                color = textColor.copy(alpha = 0.8f),
                fontSize = 12.sp
            )
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = "R$ " + "%.2f".format(item.product.preco),
                        color = textColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The subtotal is taken from CartItem as given and is not recomputed here.
                    Text(
                        text = "Subtotal: R$ " + "%.2f".format(item.subtotal),
                        color = textColor.copy(alpha = 0.9f),
                        fontSize = 12.sp
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                )
                {
                    // At quantity 1 the minus button is replaced by a remove icon, so the card
                    // never decrements below 1; removal goes through onRemove instead.
                    if (item.quantity == 1) {
                        IconButton(onClick = onRemove, content = ComposableSingletonsCartScreenKt.removeIcon)
                    } else {
                        Box(
                            modifier = Modifier
                                .size(45.dp)
                                .border(
                                    width = 2.dp,
                                    color = strokeColor,
                                    shape = CircleShape
                                )
                                .clickable { onDecrease() },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(text = "-", color = textColor, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        }
                    }

                    // Shows the current count between the minus and plus buttons.
                    Text(
                        text = item.quantity.toString(),
                        color = textColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold
                    )

                    // The plus button has no upper bound here; any limit would have to come from
                    // the view model.
                    Box(
                        modifier = Modifier
                            .size(45.dp)
                            .border(
                                width = 2.dp,
                                color = strokeColor,
                                shape = CircleShape
                            )
                            .clickable { onIncrease() },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(text = "+", color = textColor, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
