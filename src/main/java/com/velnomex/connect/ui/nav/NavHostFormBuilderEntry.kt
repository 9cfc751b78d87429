/*
 * Wraps the form-builder screen as a navigation destination. Invoking the class inside a
 * composable route builds remembered back and save callbacks and passes them, with the stored
 * padding, to FormBuilderScreen. Both callbacks pop the back stack, so either one returns to the
 * previous destination; save shows a toast first.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.data.FormSpec
import com.velnomex.connect.ui.screens.FormBuilderScreen

internal class NavHostFormBuilderEntry(
    private val navHostController: NavHostController,
    private val toast: (message: String) -> Unit,
    private val contentPadding: PaddingValues,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val onBack: () -> Unit = remember(navHostController) { { navHostController.popBackStack() } }
        // Keyed on both captured values so a new toast or controller yields a fresh lambda
        // instead of a stale one.
        val onSave: (FormSpec) -> Unit = remember(toast, navHostController) {
            { spec: FormSpec ->
                val name = if (spec.name.isBlank()) "untitled form" else spec.name
                // A blank or whitespace-only name is shown as untitled form, so a spec named
                // Intake with three fields gives Saved "Intake" (3 fields).
                toast("Saved \"$name\" (${spec.fields.size} fields)")
                navHostController.popBackStack()
            }
        }

        FormBuilderScreen(
            onBack = onBack,
            onSave = onSave,
            contentPadding = contentPadding,
        )
    }
}
