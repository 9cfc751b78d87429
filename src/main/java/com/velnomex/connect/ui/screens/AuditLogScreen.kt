/*
 * Renders the store's audit log as a filterable list, with an actor text field and result chips
 * that narrow the query. Both filters are remembered state, and the entry list is keyed on them,
 * so any change, down to each keystroke in the actor field, queries the store again. The query's
 * rows are shown newest first, each with its action, time, actor type, result and an optional
 * reason.
 */
package com.velnomex.connect.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.ui.components.formatTimestamp
import uniffi.ohd_storage.AuditFilterDto

/**
 * Result values offered as chips, passed verbatim as the filter's result argument when one is
 * chosen.
 */
private val auditResults = listOf("success", "rejected", "error")

@Composable
fun AuditLogContent(contentPadding: PaddingValues) {
    var actor by remember { mutableStateOf("") }
    var result by remember { mutableStateOf<String?>(null) }
    // The actor is trimmed and a blank one becomes null. A failing query yields an empty list, so
    // an error shows the same "No audit entries." text as a truly empty log.
    val entries = remember(actor, result) {
        runCatching {
            OhdStorageHolder.storage.auditQuery(AuditFilterDto(null, null, actor.trim().ifEmpty { null }, null, result, 500))
        }.getOrDefault(emptyList()).sortedByDescending { it.tsMs }
    }
    Column(
        modifier = Modifier
            .padding(contentPadding)
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        OutlinedTextField(value = actor, onValueChange = { actor = it }, label = { Text("Actor") }, modifier = Modifier.fillMaxWidth())
        Row {
            // "All" sets result to null, which the query receives in place of a result value.
            FilterChip(selected = result == null, onClick = { result = null }, label = { Text("All") })
            auditResults.forEach { r ->
                FilterChip(
                    selected = result == r,
                    onClick = { result = r },
                    label = { Text(r) },
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
        }
        if (entries.isEmpty()) Text("No audit entries.")
        entries.forEach { a ->
            HorizontalDivider()
            Text(a.action, style = MaterialTheme.typography.bodyLarge)
            Text("${formatTimestamp(a.tsMs)} · ${a.actorType} · ${a.result}", style = MaterialTheme.typography.bodySmall)
            a.reason?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}
