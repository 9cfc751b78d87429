package com.velnomex.connect.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

/**
 * SheetState is experimental Material3 API, hence the opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
private suspend fun hideSheet(sheetState: SheetState) {
    // Suspends until the hide animation ends.
    sheetState.hide()
}
