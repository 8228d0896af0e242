/*
 * Customer search dialog. Each edit of the text field updates the local query and asks
 * CustomerSearchViewModel to search with the API token. The dialog then draws whatever loading
 * flag, error and customer list the view model publishes. A customer is picked by tapping a row,
 * so there is no confirm button.
 */
package br.com.alveren.vendas.ui.customers

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import br.com.alveren.vendas.data.remote.CustomerOutDto

/**
 * Searches the backend's customers by name or CPF/CNPJ as the user types (2+ characters); a tap on
 * a row hands that customer to onCustomerSelected.
 */
@Composable
fun CustomerSearchDialog(
    apiToken: String,
    onDismiss: () -> Unit,
    onCustomerSelected: (CustomerOutDto) -> Unit,
    viewModel: CustomerSearchViewModel = viewModel()
) {
    // The view model belongs to the enclosing ViewModelStoreOwner, not to the dialog. Its state
    // can therefore outlive a closed dialog, while query starts empty again.
    val uiState by viewModel.uiState.collectAsState()
    var query by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Buscar cliente") },
        text = {
            Column {
                // A search is requested on every change, including deletions; any minimum length
                // is up to the view model.
                OutlinedTextField(
                    value = query,
                    onValueChange = {
                        query = it
                        viewModel.search(apiToken, it)
                    },
                    label = { Text("Nome ou CPF/CNPJ") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                if (uiState.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
                uiState.error?.let { Text(it, color = Color(0xFFD32F2F)) }
                val customers = uiState.customers
                val itemContent = CustomerSearchItemContent(customers, onCustomerSelected)
                // The list is capped at 320 dp so long results scroll inside the dialog. Rows are
                // addressed by position, without keys.
                LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                    items(customers.size) { index -> itemContent(this, index) }
                }
            }
        },
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Fechar") }
        }
    )
}
