/*
 * Shows the import format chooser and turns each choice into a navigation call. Samsung ECG, CSV
 * and JSON each push their own route above this screen, and back pops it.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.import_.ImportChooserScreen

/** Import File — format chooser. Tapping a format routes to its sub-form. */
internal class OhdNavHostImportChooserRoute(
    private val navController: NavHostController,
    private val contentPadding: PaddingValues,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // The JSON choice opens the ImportJsonl route, and the back-stack entry is not read by
        // this destination.
        ImportChooserScreen(
            onBack = { navController.popBackStack() },
            onSamsung = { navController.navigate(route = OhdRoute.ImportSamsungEcg.route) },
            onCsv = { navController.navigate(route = OhdRoute.ImportCsv.route) },
            onJson = { navController.navigate(route = OhdRoute.ImportJsonl.route) },
            contentPadding = contentPadding,
        )
    }
}
