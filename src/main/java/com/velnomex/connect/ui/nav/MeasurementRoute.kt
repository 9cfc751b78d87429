/*
 * Shows the measurement screen, passing the optional "preselect" route argument through
 * parsePreselect and wiring the screen's callbacks to the nav controller and toast. The strip and
 * pain-score actions push their own routes on top of this one, so backing out of them returns
 * here.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.MeasurementScreen

class MeasurementRoute(
    private val navController: NavHostController,
    private val toast: (String) -> Unit,
    private val contentPadding: PaddingValues,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // A missing argument becomes an empty string before parsePreselect receives it.
        val preselect = entry.arguments?.getString("preselect").orEmpty()
        // Unlike the other logging routes, onLogged here only shows a hint and leaves this screen
        // on the stack.
        MeasurementScreen(
            onBack = { navController.popBackStack() },
            onLogged = {
                toast("Use a quick measure or custom form below")
            },
            onOpenStrip = { navController.navigate(OhdRoute.LogUrineStrip.route) },
            onOpenPainScore = { navController.navigate(OhdRoute.LogPainScore.route) },
            onSearchChange = { q -> toast(q) },
            contentPadding = contentPadding,
            preselect = parsePreselect(preselect),
        )
    }
}
