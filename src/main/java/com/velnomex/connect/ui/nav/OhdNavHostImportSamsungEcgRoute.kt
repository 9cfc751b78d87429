/*
 * Hosts the Samsung ECG import destination, passing the shared content padding through to the
 * screen.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.import_.ImportSamsungEcgScreen

/** Import — Samsung ECG. */
internal class OhdNavHostImportSamsungEcgRoute(
    private val contentPadding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Back is the only navigation wired here, so the screen can only leave by popping.
        ImportSamsungEcgScreen(contentPadding = contentPadding, onBack = { navController.popBackStack() })
    }
}
