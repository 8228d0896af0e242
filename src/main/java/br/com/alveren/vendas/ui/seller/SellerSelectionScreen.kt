/*
 * Seller picker shown after login. It builds SellerSelectionViewModel from the stored seller and
 * login preferences, asks it to load the branch's sellers, and draws them as radio rows. A tap
 * only records that seller's id as the selection in the view model. The confirm button, enabled
 * once an id is selected, hands the navigation callback to confirmSelection.
 */
package br.com.alveren.vendas.ui.seller

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import br.com.alveren.vendas.data.local.LoginPreferences
import br.com.alveren.vendas.data.local.SellerPreferences

/**
 * Lists the sellers of the logged-in branch; "Confirmar" stores the chosen one and moves on.
 */
@Composable
fun SellerSelectionRoute(onBackToCatalog: () -> Unit) {
    val context = LocalContext.current
    // The factory is used only when no SellerSelectionViewModel exists yet for this owner. Later
    // compositions get the same instance and its state.
    val viewModel: SellerSelectionViewModel = viewModel(
        factory = SellerSelectionViewModelFactory(SellerPreferences(context), LoginPreferences(context))
    )
    val uiState by viewModel.uiState.collectAsState()
    // This runs when the screen enters composition, not on every recomposition, so returning to
    // the screen loads the sellers again.
    LaunchedEffect(Unit) { viewModel.loadSellers() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color.White, Color(0xFF222222))))
            .padding(24.dp)
    ) {
        Text("Selecione o vendedor", color = Color.Black, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        // The spinner, the error and the list are drawn independently, so an earlier list can
        // appear together with a loading indicator or an error.
        if (uiState.isLoading) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
        uiState.error?.let { Text(it, color = Color(0xFFFF9800), fontWeight = FontWeight.Bold) }
        LazyColumn(modifier = Modifier.weight(1f)) {
            // Seller ids serve as keys and must be unique. A row counts as selected when its id
            // equals selectedId, so at most one radio button is filled.
            items(uiState.sellers, key = { it.id }) { seller ->
                val selected = seller.id == uiState.selectedId
                // The whole row is the selectable target, which is why the radio button below has
                // a null onClick and only shows the state.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .background(Color(0xFF424242), RoundedCornerShape(12.dp))
                        .selectable(selected = selected, onClick = { viewModel.selectSeller(seller.id) })
                        .padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioButton(
                        selected = selected,
                        onClick = null,
                        colors = RadioButtonDefaults.colors(selectedColor = Color(0xFF64B5F6), unselectedColor = Color.White)
                    )
                    Text(seller.nome, color = Color.White, fontSize = 16.sp, modifier = Modifier.padding(start = 8.dp))
                }
            }
        }
        // The button stays disabled until a seller is chosen. Its label is the shared confirmLabel
        // lambda.
        Button(
            onClick = { viewModel.confirmSelection(onBackToCatalog) },
            enabled = uiState.selectedId != null,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF616161), contentColor = Color.White),
            content = confirmLabel
        )
    }
}
