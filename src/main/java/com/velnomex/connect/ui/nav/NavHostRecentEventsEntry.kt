/*
 * Hosts the recent-events list as a navigation destination, with callbacks keyed on the controller
 * so that recomposition reuses them. Back pops the stack, and edit pushes the edit-event route for
 * the chosen event.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.RecentEventsScreen

internal class NavHostRecentEventsEntry(
    private val contentPadding: PaddingValues,
    private val navHostController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val onBack: () -> Unit = remember(navHostController) { { navHostController.popBackStack() } }
        // The identifier from the screen becomes a route through OhdRoute.EditEvent.forUlid, so
        // the edit screen sits above this list and going back returns here.
        val onEdit: (String) -> Unit = remember(navHostController) {
            { ulid: String ->
                navHostController.navigate(OhdRoute.EditEvent.forUlid(ulid))
            }
        }

        RecentEventsScreen(
            contentPadding = contentPadding,
            onBack = onBack,
            onEdit = onEdit,
        )
    }
}
