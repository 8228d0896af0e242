package br.com.alveren.vendas

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole screen tree comes from AppRoot; the saved bundle only reaches super.
        setContent {
            AppRoot()
        }
    }
}
