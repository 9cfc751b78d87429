/*
 * Shows caller-supplied content in OperatorScaffold titled "Audit log", with back popping one
 * navigation entry.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
internal fun OperatorAuditRoute(
    navController: NavHostController,
    contentPadding: PaddingValues,
    content: @Composable (PaddingValues) -> Unit,
) {
    // The Boolean from popBackStack is ignored, so a pop that removes nothing is silent.
    OperatorScaffold(
        title = "Audit log",
        onBack = { navController.popBackStack() },
        contentPadding = contentPadding,
        content = content
    )
}
