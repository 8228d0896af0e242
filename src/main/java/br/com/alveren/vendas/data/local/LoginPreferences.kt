/*
 * Keeps login and connection settings as string entries in the context's Preferences DataStore.
 * The flows emit the current value and emit again on every later change. The getters read a single
 * snapshot with first(). Each save method writes one key inside its own edit transaction.
 */
package br.com.alveren.vendas.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class LoginPreferences(private val context: Context) {

    /**
     * A missing key maps to an empty string, so collectors cannot tell an unset token from a saved
     * empty one, whereas getXApiToken returns null.
     */
    val apiTokenFlow: Flow<String> =
        context.dataStore.data.map { prefs -> prefs[KEY_XAPI] ?: "" }

    val backendUrlFlow: Flow<String> =
        context.dataStore.data.map { prefs -> prefs[KEY_BACKEND_URL] ?: "" }

    val operadorFlow: Flow<String> =
        context.dataStore.data.map { prefs -> prefs[KEY_OPERADOR] ?: "" }

    /**
     * Unlike the other flows, this one emits null while no branch name is saved.
     */
    val branchNameFlow: Flow<String?> =
        context.dataStore.data.map { it[KEY_BRANCH_NAME] }

    suspend fun saveXApiToken(token: String) {
        context.dataStore.edit { prefs ->
            prefs[KEY_XAPI] = token
        }
    }

    /**
     * Suspends until DataStore produces its first value, then returns only that snapshot without
     * observing later changes.
     */
    suspend fun getXApiToken(): String? =
        context.dataStore.data.first()[KEY_XAPI]

    suspend fun saveBackendUrl(url: String) {
        context.dataStore.edit { prefs ->
            prefs[KEY_BACKEND_URL] = url
        }
    }

    suspend fun getBackendUrl(): String? =
        context.dataStore.data.first()[KEY_BACKEND_URL]

    /**
     * The JWT has no flow, so it can only be read through getToken.
     */
    suspend fun saveToken(token: String) {
        context.dataStore.edit { it[KEY_JWT] = token }
    }

    suspend fun getToken(): String? =
        context.dataStore.data.first()[KEY_JWT]

    suspend fun saveOperador(nome: String) {
        context.dataStore.edit { it[KEY_OPERADOR] = nome }
    }

    suspend fun getOperador(): String? =
        context.dataStore.data.first()[KEY_OPERADOR]

    suspend fun saveBranchName(name: String) {
        context.dataStore.edit { it[KEY_BRANCH_NAME] = name }
    }

    suspend fun getBranchName(): String? =
        context.dataStore.data.first()[KEY_BRANCH_NAME]

    companion object {
        /**
         * These strings are the stored key names, and renaming one leaves values already saved
         * under the old name unreadable.
         */
        private val KEY_JWT = stringPreferencesKey("jwt_token")
        private val KEY_OPERADOR     = stringPreferencesKey("operador")
        private val KEY_XAPI        = stringPreferencesKey("x_api_token")
        private val KEY_BACKEND_URL = stringPreferencesKey("backend_url")

        private val KEY_BRANCH_NAME = stringPreferencesKey("branch_name")
    }
}
