/*
 * Builds SellerSelectionViewModel with the two preference objects it needs, for use by
 * ViewModelProvider.
 */
package br.com.alveren.vendas.ui.seller

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.alveren.vendas.data.local.LoginPreferences
import br.com.alveren.vendas.data.local.SellerPreferences

// Factory simples para passar dependências
class SellerSelectionViewModelFactory(
    private val sellerPrefs: SellerPreferences,
    private val loginPrefs: LoginPreferences
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The unchecked cast holds because of this check, and any other requested class throws.
        if (modelClass.isAssignableFrom(SellerSelectionViewModel::class.java)) {
            return SellerSelectionViewModel(sellerPrefs, loginPrefs) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
