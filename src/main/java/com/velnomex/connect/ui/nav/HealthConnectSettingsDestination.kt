/*
 * Shows the Health Connect settings screen with the given padding. Activities settings reaches it
 * through the SettingsHealthConnect route, so back pops this entry and usually returns there.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.velnomex.connect.ui.screens.settings.HealthConnectSettingsScreen

class HealthConnectSettingsDestination(
    private val contentPadding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        HealthConnectSettingsScreen(
            contentPadding = contentPadding,
            onBack = { navController.popBackStack() },
        )
    }
}
