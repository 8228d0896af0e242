/*
 * MainActivity sets SgcVendasApp as its content, and SgcVendasApp builds a navigation graph that
 * runs from login to seller selection, then the catalog, then the cart. The session token moves
 * between routes as a path argument. The seller id and name, and the branch name, are read from
 * DataStore-backed preferences as Compose state and passed into the catalog and cart screens. A
 * single CartViewModel is shared by both screens, so items added in the catalog are visible in the
 * cart.
 */
package br.com.alveren.vendas

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import br.com.alveren.vendas.data.local.LoginPreferences
import br.com.alveren.vendas.data.local.SellerPreferences
import br.com.alveren.vendas.ui.cart.CartScreen
import br.com.alveren.vendas.ui.cart.CartViewModel
import br.com.alveren.vendas.ui.catalog.CatalogScreen
import br.com.alveren.vendas.ui.login.LoginScreen
import br.com.alveren.vendas.ui.seller.SellerSelectionRoute

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole screen tree comes from SgcVendasApp; the saved bundle only reaches super.
        setContent {
            SgcVendasApp()
        }
    }
}

@Composable
fun SgcVendasApp() {
    val controller = rememberNavController()
    // It is created here, outside the NavHost, so the catalog and cart destinations receive this
    // same instance instead of each getting its own.
    val cartViewModel: CartViewModel = viewModel()
    val context            = LocalContext.current
    val sellerPreferences   = remember { SellerPreferences(context) }
    // Until DataStore emits, the pair is (null, null), so the screens first render with no seller;
    // later emissions recompose them with the stored values.
    val sellerData by sellerPreferences.sellerFlow.collectAsState(initial = null to null)
    val sellerId           = sellerData.first
    val sellerName         = sellerData.second
    val loginPreferences    = remember { LoginPreferences(context) }
    val branchName       by loginPreferences.branchNameFlow.collectAsState(initial = null)

    Surface(color = MaterialTheme.colorScheme.background) {
        NavHost(navController = controller, startDestination = "login") {
            composable("login") {
                LoginScreen(onLoginSuccess = { token ->
                    controller.navigate("select_seller/$token") {
                        // Removing login inclusively means that pressing back from seller
                        // selection leaves the app instead of returning to the login form.
                        popUpTo("login") { inclusive = true }
                    }
                })
            }
            composable(
                route     = "select_seller/{token}",
                arguments = listOf(navArgument("token") { type = NavType.StringType })
            ) { backEntry ->
                val token = backEntry.arguments?.getString("token") ?: ""
                SellerSelectionRoute(
                    onBackToCatalog = {
                        controller.navigate("catalog/$token") {
                            popUpTo("login") { inclusive = true }
                        }
                    }
                )
            }
            composable(
                route     = "catalog/{token}",
                arguments = listOf(navArgument("token") { type = NavType.StringType })
            ) { backEntry ->
                val token = backEntry.arguments?.getString("token") ?: ""
                // sellerName and branchName come from the collected state above, so this screen
                // recomposes when the preferences change; onGoToCart pushes the cart on top and
                // keeps the catalog beneath it.
                CatalogScreen(
                    token          = token,
                    sellerName     = sellerName,
                    branchName     = branchName,
                    onBackToLogin  = {
                        controller.navigate("login") { popUpTo("login") { inclusive = true } }
                    },
                    cartViewModel  = cartViewModel,
                    onGoToCart     = { controller.navigate("cart/$token") }
                )
            }
            composable(
                route     = "cart/{token}",
                arguments = listOf(navArgument("token") { type = NavType.StringType })
            ) { backEntry ->
                val token = backEntry.arguments?.getString("token") ?: ""
                // Both back and order completion just pop to the previous entry, the catalog;
                // vendorId falls back to 0 when no seller id is stored, for example while
                // sellerData is still (null, null).
                CartScreen(
                    onBack       = { controller.popBackStack() },
                    onOrderDone  = { controller.popBackStack() },
                    viewModel    = cartViewModel,
                    token        = token,
                    vendorId     = sellerId ?: 0
                )
            }
        }
    }
}
