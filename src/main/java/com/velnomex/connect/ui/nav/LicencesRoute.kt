/*
 * Adapts LicencesScreen to a navigation destination whose only action, back, pops the stack;
 * padding passes straight through.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.settings.LicencesScreen

internal class LicencesRoute(
    private val contentPadding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        // The Boolean from popBackStack is discarded so the lambda is () -> Unit; the remember key
        // recreates it only when the controller changes.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        LicencesScreen(
            contentPadding = contentPadding,
            onBack = onBack,
        )
    }
}
