/*
 * Connects the medication logger screen to navigation and the host's toast callback. Back pops the
 * stack, the library button pushes the medication library route, and logging a medication shows a
 * toast with its name.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.MedicationScreen

/**
 * Body of the medication logger destination in [OhdNavHost].
 */
internal class MedicationDestination(
    private val navController: NavHostController,
    private val contentPadding: PaddingValues,
    private val toast: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Remembered per navController so the screen gets the same lambda across recompositions.
        // The trailing Unit discards popBackStack's Boolean result.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        val onOpenLibrary = remember(navController) { { navController.navigate(OhdRoute.MedicationLibrary.route) } }
        // Logging "Aspirin" calls toast("Logged Aspirin"). The lambda is rebuilt only when toast
        // changes.
        val onLogged: (String) -> Unit = remember(toast) { { name -> toast("Logged $name") } }
        // Passes messages to the host's toast unchanged.
        val onToast: (String) -> Unit = remember(toast) { { msg -> toast(msg) } }
        MedicationScreen(
            contentPadding = contentPadding,
            onBack = onBack,
            onOpenLibrary = onOpenLibrary,
            onLogged = onLogged,
            toast = onToast,
        )
    }
}
