/*
 * Adapts RemindersSettingsScreen to a navigation destination, with padding passed through and a
 * back callback popping the controller's stack.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.settings.RemindersSettingsScreen

internal class RemindersSettingsRoute(
    private val contentPadding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        // Remembered with the controller as key, so recomposition reuses the same lambda and the
        // screen sees an unchanged parameter.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        RemindersSettingsScreen(
            contentPadding = contentPadding,
            onBack = onBack,
        )
    }
}
