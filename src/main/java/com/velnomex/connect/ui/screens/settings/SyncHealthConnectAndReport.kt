package com.velnomex.connect.ui.screens.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velnomex.connect.data.HealthConnectPrefs
import com.velnomex.connect.data.SyncResult
import com.velnomex.connect.data.syncFromHealthConnect

/**
 * Run the Health Connect sync and report the result via the screen's
 * state slots. Any failure is shown in the snackbar.
 */
internal suspend fun syncHealthConnectAndReport(
    ctx: Context,
    syncing: MutableState<Boolean>,
    lastResult: MutableState<SyncResult?>,
    lastSyncMs: MutableState<Long>,
    snackbar: MutableState<String?>,
) {
    syncing.setValue(true)
    // Failures are caught rather than thrown, so syncing is always cleared below and the error
    // reaches the snackbar.
    val outcome = runCatching { syncFromHealthConnect(ctx) }
    syncing.setValue(false)
    outcome
        .onSuccess { result ->
            lastResult.setValue(result)
            // Read back from prefs, not the clock, so the shown time matches the stored one.
            lastSyncMs.setValue(HealthConnectPrefs.lastSyncMs(ctx) ?: 0L)
            snackbar.setValue("Imported ${result.ingested} events from Health Connect")
        }
        .onFailure { err ->
            snackbar.setValue("Sync failed: ${err.message ?: "(unknown)"}")
        }
}
