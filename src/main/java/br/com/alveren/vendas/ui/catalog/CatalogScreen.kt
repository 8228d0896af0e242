/*
 * Catalog screen that loads the branch's products each time it enters composition, filters them
 * locally against the search text, and lets each row add to the cart held by the shared
 * CartViewModel. The search text lives in one remembered state, which both the text field and the
 * barcode scanner's result write to. Every recomposition recomputes the filtered list and the
 * badge count from the two view models' states. The header leads back to login or on to the cart.
 */
package br.com.alveren.vendas.ui.catalog

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import br.com.alveren.vendas.ui.cart.CartViewModel
import com.journeyapps.barcodescanner.ScanContract

/**
 * The branch's products with search by name or barcode (typed or scanned); rows add to the shared
 * cart. The products are loaded each time the screen is shown, so stock changes since the last load
 * come up in the message line.
 */
@Composable
fun CatalogScreen(
    token: String,
    sellerName: String?,
    branchName: String?,
    onBackToLogin: () -> Unit,
    cartViewModel: CartViewModel,
    onGoToCart: () -> Unit,
    viewModel: CatalogViewModel = viewModel()
) {
    // Both states are collected here and read below through value, so any change in products,
    // loading, errors or cart items recomposes the screen.
    val uiState = viewModel.uiState.collectAsState()
    val cartUiState = cartViewModel.uiState.collectAsState()
    val searchState = remember { mutableStateOf("") }
    // A cancelled scan returns null contents and leaves the search text as it was. A scanned code
    // replaces the text, so the list then filters by that barcode.
    val barcodeLauncher = rememberLauncherForActivityResult(ScanContract()) { result ->
        result.contents?.let { searchState.value = it }
    }
    LaunchedEffect(Unit) { viewModel.loadProducts(token) }

    // Trimming keeps stray spaces from breaking a barcode match. An empty query is contained in
    // every name, so all products show.
    val query = searchState.value.trim()
    val items = uiState.value.products.filter {
        // Names match as a case-insensitive substring, but barcodes only match exactly. Typing
        // "arroz" finds "Arroz Tipo 1 5kg", while part of an EAN matches nothing by barcode.
        it.nome.contains(query, ignoreCase = true) || it.ean == query
    }
    // The badge counts units, not rows: one rice and two beans give 3.
    val cartCount = cartUiState.value.items.sumOf { it.quantity }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color.White, Color.DarkGray)))
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBackToLogin) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar ao login")
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(sellerName ?: "", color = Color.Black, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(branchName ?: "", color = Color(0xFF616161), fontSize = 14.sp)
            }
            IconButton(onClick = onGoToCart) {
                BadgedBox(badge = { Badge { CartCountBadge(cartCount) } }) {
                    Icon(Icons.Default.ShoppingCart, contentDescription = "Carrinho")
                }
            }
        }
        OutlinedTextField(
            value = searchState.value,
            onValueChange = { searchState.value = it },
            label = { Text("Buscar produto") },
            singleLine = true,
            trailingIcon = { SearchActions(barcodeLauncher, searchState) },
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(8.dp))
        if (uiState.value.loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        uiState.value.error?.let { Text(it, color = Color(0xFFFF9800), fontWeight = FontWeight.Bold) }
        val itemContent = CatalogItemContent(items, Color(0xFF424242), Color.White, cartViewModel, cartUiState)
        LazyColumn(modifier = Modifier.weight(1f)) {
            // Rows are keyed by product id, so ids must be unique within the filtered list,
            // because LazyColumn rejects duplicate keys.
            items(
                count = items.size,
                key = ItemsKeyLookup({ it.id }, items),
                contentType = ItemsContentTypeLookup(ItemsDefaultContentType, items)
            ) { index -> itemContent(this, index) }
        }
    }
}
