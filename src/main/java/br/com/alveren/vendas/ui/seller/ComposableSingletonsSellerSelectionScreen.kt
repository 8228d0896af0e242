/*
 * Defines a reusable row-scoped composable lambda that renders the confirmation label text.
 */
package br.com.alveren.vendas.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val confirmLabel: @Composable RowScope.() -> Unit = {
    Text("Confirmar")
}
