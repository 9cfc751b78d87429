/*
 * Adapts RecoveryCodeScreen to a navigation destination, supplying fixed title and button text
 * along with callbacks built from the controller.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.RecoveryCodeScreen

/** Both back and "I saved it" return to the previous screen. */
internal class RecoveryCodeRoute(
    private val contentPadding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") entry: NavBackStackEntry,
    ) {
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        // Identical to onBack: confirming only pops this entry, and nothing here records that the
        // code was saved.
        val onDone = remember(navController) { { navController.popBackStack(); Unit } }
        // The title and done label are literals rather than string resources, so they stay English
        // under any device locale.
        RecoveryCodeScreen(
            contentPadding = contentPadding,
            onBack = onBack,
            onDone = onDone,
            title = "Recovery code",
            doneLabel = "I saved it",
        )
    }
}
