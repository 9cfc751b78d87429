package com.velnomex.connect.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.health.connect.client.HealthConnectClient
import com.velnomex.connect.data.ActivityPrefs
import com.velnomex.connect.data.HealthConnectPrefs
import com.velnomex.connect.data.SyncResult
import com.velnomex.connect.data.healthConnectTypes
import com.velnomex.connect.ui.components.OhdScaffold
import com.velnomex.connect.ui.components.formatTimestamp
import kotlinx.coroutines.launch

/** Health Connect: availability, "Sync now", the last sync and its result, each type's cursor, reset. */
@Composable
fun HealthConnectSettingsScreen(contentPadding: PaddingValues, onBack: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val syncing = remember { mutableStateOf(false) }
    val lastResult = remember { mutableStateOf<SyncResult?>(null) }
    val lastSyncMs = remember { mutableStateOf(HealthConnectPrefs.lastSyncMs(ctx) ?: 0L) }
    val message = remember { mutableStateOf<String?>(null) }
    // Bumped after a sync or reset so the cursors below are read again from prefs.
    var cursorsVersion by remember { mutableIntStateOf(0) }
    val available = remember { HealthConnectClient.getSdkStatus(ctx) == HealthConnectClient.SDK_AVAILABLE }
    OhdScaffold(title = "Health Connect", onBack = onBack, contentPadding = contentPadding) { inner ->
        Column(
            modifier = Modifier.padding(inner).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(if (available) "Health Connect is available" else "Health Connect is not available on this device")
            Text("Last sync: " + (lastSyncMs.value.takeIf { it > 0L }?.let(::formatTimestamp) ?: "never"))
            lastResult.value?.let { Text("Last result: ${it.ingested} imported, ${it.duplicates} already stored") }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    enabled = !syncing.value,
                    onClick = {
                        scope.launch {
                            syncHealthConnectAndReport(ctx, syncing, lastResult, lastSyncMs, message)
                            cursorsVersion++
                        }
                    },
                ) { Text(if (syncing.value) "Syncing…" else "Sync now") }
                OutlinedButton(onClick = {
                    HealthConnectPrefs.clearAllTypeCursors(ctx)
                    lastSyncMs.value = 0L
                    message.value = "Cursors cleared: the next sync reads everything again"
                    cursorsVersion++
                }) { Text("Reset") }
            }
            message.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            Text("Read since", style = MaterialTheme.typography.titleMedium)
            key(cursorsVersion) {
                healthConnectTypes.forEach { (eventType, _) ->
                    val cursor = HealthConnectPrefs.typeLastSyncMs(ctx, eventType)?.let { formatTimestamp(it) } ?: "never"
                    val off = if (ActivityPrefs.imports(ctx, eventType)) "" else " (off)"
                    Text("$eventType$off: $cursor", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
