/*
 * Shows the activities settings screen with the given padding and wires its two callbacks to the
 * controller. Back pops the current entry, and the Health Connect callback pushes the
 * SettingsHealthConnect route.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.velnomex.connect.ui.screens.settings.ActivitiesSettingsScreen

class ActivitiesSettingsDestination(
    private val contentPadding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        ActivitiesSettingsScreen(
            contentPadding = contentPadding,
            onBack = { navController.popBackStack() },
            onHealthConnect = { navController.navigate(OhdRoute.SettingsHealthConnect.route) },
        )
    }
}
