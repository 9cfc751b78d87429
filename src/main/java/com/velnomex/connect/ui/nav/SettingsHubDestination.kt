/*
 * Connects the settings hub screen to navigation by turning each SettingsDestination the hub
 * reports into an OhdRoute. It then pushes that route's string onto the navigation stack above the
 * hub. No back callback is passed to the hub screen.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.settings.SettingsDestination
import com.velnomex.connect.ui.screens.settings.SettingsHubScreen

/**
 * Body of the settings-hub destination in [OhdNavHost]. Each
 * [SettingsDestination] is mapped to its [OhdRoute] and navigated to.
 * The back-stack entry is not used.
 */
internal class SettingsHubDestination(
    private val navController: NavHostController,
    private val contentPadding: PaddingValues,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Remembered per navController so the hub receives a stable callback across
        // recompositions.
        val onDestination: (SettingsDestination) -> Unit = remember(navController) {
            { dest ->
                val target = when (dest) {
                    SettingsDestination.Storage -> OhdRoute.SettingsStorage
                    SettingsDestination.Access -> OhdRoute.SettingsAccess
                    SettingsDestination.Forms -> OhdRoute.SettingsForms
                    SettingsDestination.Food -> OhdRoute.SettingsFood
                    SettingsDestination.HealthConnect -> OhdRoute.SettingsHealthConnect
                    SettingsDestination.Activities -> OhdRoute.SettingsActivities
                    SettingsDestination.Reminders -> OhdRoute.SettingsReminders
                    SettingsDestination.Cord -> OhdRoute.SettingsCord
                    SettingsDestination.About -> OhdRoute.SettingsAbout
                }
                // For example, Reminders maps to OhdRoute.SettingsReminders, and its route string
                // is pushed as a new destination.
                navController.navigate(target.route)
                Unit
            }
        }
        SettingsHubScreen(
            contentPadding = contentPadding,
            onDestination = onDestination,
        )
    }
}
