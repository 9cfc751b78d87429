/*
 * Adapts PainScoreScreen to a navigation destination, giving it the stored padding and remembered
 * callbacks built from the stored controller and toast function. Back and save behave the same
 * way, each popping the back stack once.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.PainScoreScreen

internal class NavHostPainScoreEntry(
    private val navHostController: NavHostController,
    private val toast: (message: String) -> Unit,
    private val contentPadding: PaddingValues,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val onBack: () -> Unit = remember(navHostController) { { navHostController.popBackStack() } }
        // Save only pops the back stack, just as back does; nothing is stored or reported at this
        // level.
        val onSave: () -> Unit = remember(navHostController) { { navHostController.popBackStack() } }
        // Re-created only when toast changes.
        val onToast: (String) -> Unit = remember(toast) { { msg: String -> toast(msg) } }

        PainScoreScreen(
            onBack = onBack,
            onSave = onSave,
            onToast = onToast,
            contentPadding = contentPadding,
        )
    }
}
