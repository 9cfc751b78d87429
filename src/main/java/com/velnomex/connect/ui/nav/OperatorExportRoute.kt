/*
 * Shows caller-supplied content in an "Export" OperatorScaffold; back pops navigation.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
internal fun OperatorExportRoute(
    navController: NavHostController,
    contentPadding: PaddingValues,
    content: @Composable (PaddingValues) -> Unit,
) {
    // The navController is used only for back, so this route cannot navigate forward on its own.
    OperatorScaffold(
        title = "Export",
        onBack = { navController.popBackStack() },
        contentPadding = contentPadding,
        content = content
    )
}
