/*
 * Connects the medication library screen to navigation. Back pops the stack. Adding an entry
 * toasts its name and then pops back, so the library closes after a single add.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.MedicationLibraryEntry
import com.velnomex.connect.ui.screens.MedicationLibraryScreen

/**
 * Body of the medication library destination in [OhdNavHost]. Adding an
 * entry shows a toast and pops back.
 */
internal class MedicationLibraryDestination(
    private val navController: NavHostController,
    private val toast: (String) -> Unit,
    private val contentPadding: PaddingValues,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The trailing Unit turns popBackStack's Boolean into the () -> Unit the screen expects.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        // Keyed on both toast and navController because the lambda captures both. The toast is
        // called before the pop. For an entry named "Ibuprofen" the message is "Added Ibuprofen to
        // on-hand".
        val onAdded: (MedicationLibraryEntry) -> Unit = remember(toast, navController) {
            { entry ->
                toast("Added ${entry.name} to on-hand")
                navController.popBackStack()
                // Makes the lambda match (MedicationLibraryEntry) -> Unit instead of returning
                // popBackStack's Boolean.
                Unit
            }
        }
        MedicationLibraryScreen(
            onBack = onBack,
            onAdded = onAdded,
            contentPadding = contentPadding,
        )
    }
}
