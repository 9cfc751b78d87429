package com.velnomex.connect.ui.screens.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velnomex.connect.data.HealthConnectPrefs
import com.velnomex.connect.data.SyncResult
import com.velnomex.connect.data.syncFromHealthConnect

/**
 * Run the Health Connect sync and report the result via the screen's
 * state slots; [message] gets the outcome, success or failure.
 */
internal suspend fun syncHealthConnectAndReport(
    ctx: Context,
    syncing: MutableState<Boolean>,
    lastResult: MutableState<SyncResult?>,
    lastSyncMs: MutableState<Long>,
    message: MutableState<String?>,
) {
    syncing.value = true
    // Failures are caught rather than thrown, so syncing is always cleared below and the error
    // reaches message.
    val outcome = runCatching { syncFromHealthConnect(ctx) }
    syncing.value = false
    outcome
        .onSuccess { result ->
            lastResult.value = result
            // Read back from prefs, not the clock, so the shown time matches the stored one.
            lastSyncMs.value = HealthConnectPrefs.lastSyncMs(ctx) ?: 0L
            message.value = "Imported ${result.ingested} events from Health Connect"
        }
        .onFailure { err ->
            message.value = "Sync failed: ${err.message ?: "(unknown)"}"
        }
}
