/*
 * Shows the symptom log screen, and once an entry is logged it confirms the entry in a toast and
 * pops back one screen.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.SymptomLogScreen

class SymptomLogRoute(
    private val navController: NavHostController,
    private val toast: (String) -> Unit,
    private val contentPadding: PaddingValues,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // The label falls back to the severity when the text is blank, and otherwise keeps only
        // the first 40 characters. For example, blank text at severity 3 toasts "Logged: Symptom
        // 3/5 (3/5)".
        SymptomLogScreen(
            onBack = { navController.popBackStack() },
            onLogged = { text, severity ->
                val label = if (text.isBlank()) "Symptom $severity/5" else text.take(40)
                toast("Logged: $label ($severity/5)")
                navController.popBackStack()
            },
            contentPadding = contentPadding,
        )
    }
}
