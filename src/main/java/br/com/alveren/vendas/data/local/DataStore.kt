package br.com.alveren.vendas.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The app's single Preferences DataStore, shared by LoginPreferences and SellerPreferences, so their
 * keys live in one file.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "sgc_vendas")
