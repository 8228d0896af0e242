/*
 * Keeps the chosen seller's id and name in the app's Preferences DataStore and exposes them as a
 * flow of pairs. saveSeller writes both keys in one edit, and clearSeller removes both, so the
 * flow then emits (null, null).
 */
package br.com.alveren.vendas.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SellerPreferences(
    private val context: Context
) {

    /**
     * Each element of the pair is null when its key is absent.
     */
    val sellerFlow: Flow<Pair<Int?, String?>> =
        context.dataStore.data.map { prefs ->
            prefs[KEY_SELLER_ID] to prefs[KEY_SELLER_NAME]
        }

    suspend fun saveSeller(id: Int, nome: String) {
        context.dataStore.edit { prefs ->
            prefs[KEY_SELLER_ID] = id
            prefs[KEY_SELLER_NAME] = nome
        }
    }

    suspend fun clearSeller() {
        context.dataStore.edit { prefs ->
            prefs.remove(KEY_SELLER_ID)
            prefs.remove(KEY_SELLER_NAME)
        }
    }

    companion object {
        private val KEY_SELLER_ID = intPreferencesKey("seller_id")
        private val KEY_SELLER_NAME = stringPreferencesKey("seller_name")
    }
}
