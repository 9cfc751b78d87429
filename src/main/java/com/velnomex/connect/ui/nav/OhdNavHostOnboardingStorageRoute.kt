/*
 * Hosts the storage picker destination with the shared content padding. Its continue action
 * returns the user to whichever screen pushed it.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.OnboardingStorageScreen

/** Storage location picker; Continue saves the choice and pops back to the previous screen. */
internal class OhdNavHostOnboardingStorageRoute(
    private val navController: NavHostController,
    private val contentPadding: PaddingValues,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Continue only pops the stack here, so storing the choice must happen inside
        // OnboardingStorageScreen.
        OnboardingStorageScreen(onContinue = { navController.popBackStack() }, contentPadding = contentPadding)
    }
}
