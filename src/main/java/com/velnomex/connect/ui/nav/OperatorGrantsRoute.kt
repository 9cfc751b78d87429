/*
 * Hosts caller-supplied content in OperatorScaffold titled "Grants"; back pops one entry from the
 * navigation stack.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
internal fun OperatorGrantsRoute(
    navController: NavHostController,
    contentPadding: PaddingValues,
    content: @Composable (PaddingValues) -> Unit,
) {
    // The title is a fixed English literal, not a string resource.
    OperatorScaffold(
        title = "Grants",
        onBack = { navController.popBackStack() },
        contentPadding = contentPadding,
        content = content
    )
}
