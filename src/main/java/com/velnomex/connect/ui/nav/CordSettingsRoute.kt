/*
 * Adapts CordSettingsScreen to a navigation destination, turning the controller into a back
 * callback and one that pushes the CordChat route on top of this screen.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.settings.CordSettingsScreen

internal class CordSettingsRoute(
    private val contentPadding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        // Navigating adds a new entry above this one, so back from CordChat returns here;
        // remembering per controller keeps the lambda stable.
        val onOpenCordChat = remember(navController) { { navController.navigate(OhdRoute.CordChat.route) } }
        CordSettingsScreen(
            contentPadding = contentPadding,
            onBack = onBack,
            onOpenCordChat = onOpenCordChat,
        )
    }
}
