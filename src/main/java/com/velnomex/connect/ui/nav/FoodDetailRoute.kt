/*
 * Shows the detail screen for the food named in the route's "name" argument, looking it up with
 * foodByName and routing the screen's callbacks to the shared nav controller and toast. If no food
 * matches the name, the route pops itself instead of showing anything.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.FoodDetailScreen
import com.velnomex.connect.ui.screens.foodByName
import java.net.URLDecoder

class FoodDetailRoute(
    private val navController: NavHostController,
    private val toast: (String) -> Unit,
    private val contentPadding: PaddingValues,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        val encoded = entry.arguments?.getString("name").orEmpty()
        // Percent escapes and '+' are decoded, so "Greek%20yogurt" becomes "Greek yogurt". A
        // malformed escape makes decode throw, and the raw argument is then used unchanged.
        val name = runCatching { URLDecoder.decode(encoded, "UTF-8") }.getOrDefault(encoded)
        val item = foodByName(name)
        // The pop runs inside a LaunchedEffect keyed on the name, so it happens once after
        // composition rather than again on every recomposition.
        if (item == null) {
            // Unknown food: leave this screen.
            LaunchedEffect(name) { navController.popBackStack() }
        } else {
            FoodDetailScreen(
                item = item,
                onBack = { navController.popBackStack() },
                onLogged = { msg ->
                    toast(msg)
                    // Pop the detail screen and the one beneath it.
                    navController.popBackStack()
                    navController.popBackStack()
                },
                onSearchChange = { q -> toast(q) },
                contentPadding = contentPadding,
            )
        }
    }
}
