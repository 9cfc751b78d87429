/*
 * Lists each source that appears on stored events, with how many events carry it, then shows when
 * Health Connect last synced and offers buttons to open Health Connect or file import. The counts
 * come from one query for all events, which yields the distinct non-null sources, followed by one
 * count query per source. Both values are computed once per entry into the screen.
 */
package com.velnomex.connect.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.HealthConnectPrefs
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.ui.components.OhdScaffold
import com.velnomex.connect.ui.components.formatTimestamp
import uniffi.ohd_storage.EventFilterDto

/**
 * Builds an event filter where only the sources list varies. Called with no argument, it is the
 * filter used below to read every event.
 */
private fun eventFilter(sources: List<String> = emptyList()) =
    EventFilterDto(null, null, emptyList(), emptyList(), false, null, null, sources)

/** Where the store's events came from: each source with its count, and Health Connect's last sync. */
@Composable
fun SourcesScreen(
    onBack: () -> Unit,
    onOpenHealthConnect: () -> Unit,
    onOpenImport: () -> Unit,
    contentPadding: PaddingValues,
) {
    val ctx = LocalContext.current
    // Events with a null source are skipped, so they appear under no entry. Sources are sorted in
    // plain string order, and each one costs a separate countEvents call.
    val counts = remember {
        val store = OhdStorageHolder.storage
        store.queryEvents(eventFilter()).mapNotNull { it.source }.distinct().sorted()
            .map { src -> src to store.countEvents(eventFilter(listOf(src))).toLong() }
    }
    // Shows "never" when no last sync time is stored.
    val lastSync = remember { HealthConnectPrefs.lastSyncMs(ctx)?.let(::formatTimestamp) ?: "never" }
    OhdScaffold(title = "Sources", onBack = onBack, contentPadding = contentPadding) { inner ->
        LazyColumn(modifier = Modifier.padding(inner).padding(horizontal = 16.dp)) {
            // Only the empty-list message changes. The sync line and buttons below still appear.
            if (counts.isEmpty()) item { Text("No events yet.", modifier = Modifier.padding(vertical = 8.dp)) }
            // Uses the singular for exactly one event, for example 1 → "1 event" and 3 → "3
            // events".
            items(counts) { (src, n) ->
                ListItem(headlineContent = { Text(src) }, supportingContent = { Text(if (n == 1L) "1 event" else "$n events") })
            }
            // The sync text and both buttons share one trailing item, so they always come after
            // the source list.
            item {
                Text(
                    "Health Connect last sync: $lastSync",
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(vertical = 12.dp),
                )
                OutlinedButton(onClick = onOpenHealthConnect, modifier = Modifier.fillMaxWidth()) { Text("Health Connect") }
                OutlinedButton(onClick = onOpenImport, modifier = Modifier.fillMaxWidth()) { Text("Import file") }
            }
        }
    }
}
