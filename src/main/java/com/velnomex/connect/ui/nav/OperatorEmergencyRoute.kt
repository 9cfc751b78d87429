/*
 * Opens EmergencySettingsScreen inside OperatorScaffold titled "Emergency", routing its messages
 * to the host's toast and popping the navigation stack on back.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.velnomex.connect.ui.screens.EmergencySettingsScreen

/**
 * Unlike sibling routes, the body is fixed here, so the caller supplies only a toast callback.
 */
@Composable
internal fun OperatorEmergencyRoute(
    navController: NavHostController,
    contentPadding: PaddingValues,
    toast: (String) -> Unit,
) {
    OperatorScaffold(
        title = "Emergency",
        onBack = { navController.popBackStack() },
        contentPadding = contentPadding,
        content = { innerPadding ->
            // Messages from the settings screen are shown through the host's toast.
            EmergencySettingsScreen(
                innerPadding,
                { msg -> toast(msg) }
            )
        }
    )
}
