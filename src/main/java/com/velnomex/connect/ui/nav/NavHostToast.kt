/*
 * Displays a message as a snackbar on the given host state.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.material3.SnackbarHostState

internal suspend fun showToast(snackbar: SnackbarHostState, msg: String) {
    // Suspends until the snackbar is dismissed.
    snackbar.showSnackbar(msg)
}
