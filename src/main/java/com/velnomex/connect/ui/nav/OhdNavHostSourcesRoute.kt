/*
 * Hosts the sources destination and maps its three actions onto the nav controller. Back pops, and
 * the other two push the Health Connect settings route or the import chooser route.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.SourcesScreen

/** Sources — back, Health Connect settings and the import chooser. */
internal class OhdNavHostSourcesRoute(
    private val navController: NavHostController,
    private val contentPadding: PaddingValues,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Each open action pushes a new entry, so back from either target returns here.
        SourcesScreen(
            onBack = { navController.popBackStack() },
            onOpenHealthConnect = { navController.navigate(route = OhdRoute.SettingsHealthConnect.route) },
            onOpenImport = { navController.navigate(route = OhdRoute.ImportChooser.route) },
            contentPadding = contentPadding,
        )
    }
}
