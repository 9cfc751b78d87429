/*
 * Shows content in a "Pending approvals" OperatorScaffold with back popping navigation.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
internal fun OperatorPendingRoute(
    navController: NavHostController,
    contentPadding: PaddingValues,
    content: @Composable (PaddingValues) -> Unit,
) {
    // The body comes entirely from content; this route adds only the title and back action.
    OperatorScaffold(
        title = "Pending approvals",
        onBack = { navController.popBackStack() },
        contentPadding = contentPadding,
        content = content
    )
}
