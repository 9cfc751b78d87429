/*
 * Connects the cord chat destination to CordChatScreen; back pops one navigation entry, and the
 * host's content padding passes through untouched.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.velnomex.connect.ui.screens.cord.CordChatScreen

@Composable
internal fun CordChatRoute(
    navController: NavHostController,
    contentPadding: PaddingValues,
) {
    CordChatScreen(
        onBack = { navController.popBackStack() },
        contentPadding = contentPadding
    )
}
