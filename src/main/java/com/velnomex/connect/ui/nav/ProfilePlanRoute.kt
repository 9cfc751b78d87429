/*
 * Adapts ProfilePlanScreen to a navigation destination; the entry argument is unused, so the
 * screen receives only padding and a back callback.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.settings.ProfilePlanScreen

internal class ProfilePlanRoute(
    private val contentPadding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        // Popping returns to whichever destination pushed this one; the Unit suffix keeps the
        // callback's type () -> Unit.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        ProfilePlanScreen(
            contentPadding = contentPadding,
            onBack = onBack,
        )
    }
}
