package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.NotificationsScreen

/**
 * Body of the notifications destination in [OhdNavHost]: back pops the
 * navigation stack, and `onNavigate(route)` pushes the given route.
 * The back-stack entry is not used.
 */
internal class NotificationsDestination(
    private val navController: NavHostController,
    private val contentPadding: PaddingValues,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Stable across recompositions while navController is unchanged. Unit discards whether
        // anything was popped.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        // The route string goes to navigate unchecked, and navigate throws if the graph has no
        // such route. Each call pushes a new entry.
        val onNavigate: (String) -> Unit = remember(navController) { { route -> navController.navigate(route) } }
        NotificationsScreen(
            contentPadding = contentPadding,
            onBack = onBack,
            onNavigate = onNavigate,
        )
    }
}
