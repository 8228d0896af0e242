/*
 * Stores the cart screen's fixed icon and label content as composable lambdas built once when the
 * object is created, so every use shares the same instance instead of a new lambda. These members
 * are internal, so only this module can see them.
 */
package br.com.alveren.vendas.ui.cart

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The checkout label lambda has a RowScope receiver, so it can only be invoked inside a row-scoped
 * slot such as a button's content.
 */
object ComposableSingletonsCartScreenKt {
    // Back arrow for the cart top bar
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
    }

    // Content of the checkout button
    internal val checkoutLabel: @Composable RowScope.() -> Unit = {
        Text("Finalizar pedido")
    }

    // Remove-item icon, tinted red
    internal val removeIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Delete, contentDescription = "Remover", tint = Color(0xFFFF5252))
    }
}
