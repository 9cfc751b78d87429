/*
 * Shows the urine strip screen, and once the strip is logged it reports how many selections were
 * made and pops back one screen.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.UrineStripScreen

class UrineStripRoute(
    private val navController: NavHostController,
    private val toast: (String) -> Unit,
    private val contentPadding: PaddingValues,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Only non-null values count as selections. For example, a map with three entries, one of
        // them null, toasts "Logged urine strip (2 selections)".
        UrineStripScreen(
            onBack = { navController.popBackStack() },
            onLogged = { selections ->
                val pos = selections.values.count { it != null }
                toast("Logged urine strip ($pos selections)")
                navController.popBackStack()
            },
            contentPadding = contentPadding,
        )
    }
}
