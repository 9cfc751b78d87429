package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.FoodScreen

/**
 * Food destination: wires [FoodScreen] to back navigation, the
 * [OhdRoute.LogFoodSearch] route and the toast callback.
 */
internal class FoodRoute(
    private val navController: NavHostController,
    private val toast: (String) -> Unit,
    private val contentPadding: PaddingValues,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Both search callbacks open OhdRoute.LogFoodSearch, but only onLogAgain adds a prefill
        // code; onLogNewFood uses the plain route. A successful log reaches toast as "Logged
        // <name>", for example "Logged Oatmeal". Other messages pass through unchanged.
        FoodScreen(
            onBack = { navController.popBackStack() },
            // Opens the food search pre-filled with the given code.
            onLogAgain = { code ->
                navController.navigate(OhdRoute.LogFoodSearch.withPrefill(code))
            },
            onLogNewFood = {
                navController.navigate(OhdRoute.LogFoodSearch.route)
            },
            onLogged = { name -> toast("Logged $name") },
            onToast = { msg -> toast(msg) },
            contentPadding = contentPadding,
        )
    }
}
