/*
 * Puts caller-supplied content under a "Cases" title in OperatorScaffold; back pops the current
 * navigation entry.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
internal fun OperatorCasesRoute(
    navController: NavHostController,
    contentPadding: PaddingValues,
    content: @Composable (PaddingValues) -> Unit,
) {
    // Padding and content pass through unchanged, so the caller decides spacing and body.
    OperatorScaffold(
        title = "Cases",
        onBack = { navController.popBackStack() },
        contentPadding = contentPadding,
        content = content
    )
}
