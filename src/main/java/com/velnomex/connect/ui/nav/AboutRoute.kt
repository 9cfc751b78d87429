/*
 * Adapts AboutScreen to a navigation destination. The host builds it once with padding and
 * controller, then invokes it with a back stack entry, which it ignores, and the instance hands
 * the screen back and licences callbacks.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.settings.AboutScreen

internal class AboutRoute(
    private val contentPadding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        // Remembered per controller, so the callback stays the same object across recompositions;
        // the trailing Unit drops popBackStack's Boolean result.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        val onOpenLicences = remember(navController) { { navController.navigate(OhdRoute.SettingsLicences.route) } }
        AboutScreen(
            contentPadding = contentPadding,
            onBack = onBack,
            onOpenLicences = onOpenLicences,
        )
    }
}
