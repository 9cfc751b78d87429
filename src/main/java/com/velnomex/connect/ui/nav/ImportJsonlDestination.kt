package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.import_.ImportJsonlScreen

/**
 * Body of the JSONL-import destination in [OhdNavHost]. The back-stack
 * entry is not used; back pops the navigation stack.
 */
internal class ImportJsonlDestination(
    private val navController: NavHostController,
    private val contentPadding: PaddingValues,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Remembered per navController so ImportJsonlScreen gets a stable callback. The explicit
        // Unit throws away the Boolean result of popBackStack.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        ImportJsonlScreen(contentPadding = contentPadding, onBack = onBack)
    }
}
