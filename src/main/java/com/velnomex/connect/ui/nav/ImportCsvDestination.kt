package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.import_.ImportCsvScreen

/**
 * Body of the CSV-import destination in [OhdNavHost]. The back-stack entry
 * is not used; back pops the navigation stack.
 */
internal class ImportCsvDestination(
    private val navController: NavHostController,
    private val contentPadding: PaddingValues,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Keyed on navController so recomposition reuses one lambda. The trailing Unit drops
        // popBackStack's Boolean so the lambda fits a Unit-returning onBack.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        ImportCsvScreen(contentPadding = contentPadding, onBack = onBack)
    }
}
