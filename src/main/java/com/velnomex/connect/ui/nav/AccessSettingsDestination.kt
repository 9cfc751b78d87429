/*
 * Shows the access settings screen and turns each of its callbacks into a navigation action on the
 * shared controller. Back pops the current entry. Every other callback pushes a fixed route from
 * OhdRoute, so going back from those screens returns here.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.velnomex.connect.ui.screens.settings.AccessSettingsScreen

/**
 * The padding and controller are fixed when the object is built, so every render reuses them.
 */
class AccessSettingsDestination(
    private val contentPadding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Routes are plain strings with no arguments, and navigate is called without options, so
        // tapping the same entry twice stacks two copies of its screen.
        AccessSettingsScreen(
            contentPadding = contentPadding,
            onBack = { navController.popBackStack() },
            onOperatorGrants = { navController.navigate(OhdRoute.OperatorGrants.route) },
            onOperatorPending = { navController.navigate(OhdRoute.OperatorPending.route) },
            onOperatorCases = { navController.navigate(OhdRoute.OperatorCases.route) },
            onOperatorAudit = { navController.navigate(OhdRoute.OperatorAudit.route) },
            onOperatorEmergency = { navController.navigate(OhdRoute.OperatorEmergency.route) },
            onOperatorExport = { navController.navigate(OhdRoute.OperatorExport.route) },
            onProfileRecovery = { navController.navigate(OhdRoute.SettingsProfileRecovery.route) },
            onProfilePlan = { navController.navigate(OhdRoute.SettingsProfilePlan.route) },
            onProfileIdentities = { navController.navigate(OhdRoute.SettingsProfileIdentities.route) },
        )
    }
}
