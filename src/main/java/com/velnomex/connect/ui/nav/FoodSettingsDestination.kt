/*
 * Shows the food settings screen with the padding given at construction. Its only callback, back,
 * pops the current entry, which returns to whichever screen pushed this one.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.velnomex.connect.ui.screens.settings.FoodSettingsScreen

class FoodSettingsDestination(
    private val contentPadding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        FoodSettingsScreen(
            contentPadding = contentPadding,
            onBack = { navController.popBackStack() },
        )
    }
}
