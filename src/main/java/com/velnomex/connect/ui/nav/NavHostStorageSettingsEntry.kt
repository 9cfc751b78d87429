/*
 * Exposes StorageSettingsScreen as a navigation destination, passing it the stored padding and
 * remembered callbacks. Back and save each pop the back stack, and toast messages go straight to
 * the stored function.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.settings.StorageSettingsScreen

internal class NavHostStorageSettingsEntry(
    private val contentPadding: PaddingValues,
    private val navHostController: NavHostController,
    private val toast: (message: String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val onBack: () -> Unit = remember(navHostController) { { navHostController.popBackStack() } }
        val onSave: () -> Unit = remember(navHostController) { { navHostController.popBackStack() } }
        // Keyed on toast so that a replaced toast function is picked up on the next recomposition
        // instead of the first one being kept.
        val onToast: (String) -> Unit = remember(toast) { { msg: String -> toast(msg) } }
        // The fourth and fifth parameters keep their defaults.
        StorageSettingsScreen(
            contentPadding,
            onBack,
            onSave,
            onToast = onToast
        )
    }
}
