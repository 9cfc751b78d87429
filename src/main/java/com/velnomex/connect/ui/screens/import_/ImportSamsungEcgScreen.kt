package com.velnomex.connect.ui.screens.import_

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.SamsungEcgImporter
import com.velnomex.connect.ui.components.OhdScaffold

/** Picks Samsung ECG exports, shows what each strip holds and imports them. */
@Composable
fun ImportSamsungEcgScreen(contentPadding: PaddingValues, onBack: () -> Unit) {
    val ctx = LocalContext.current
    var rows by remember { mutableStateOf(emptyList<EcgRow>()) }
    fun update(uri: Uri, state: EcgRowState) {
        rows = rows.map { if (it.uri == uri) it.copy(state = state) else it }
    }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        rows = uris.distinct().map { EcgRow(it, displayName(ctx, it), EcgRowState.Picked) }
        rows.forEach { row ->
            update(row.uri, EcgRowState.Parsing)
            val state = runCatching { SamsungEcgImporter.parse(readUriText(ctx, row.uri)) }
                .getOrElse { EcgRowState.Failed(it.message ?: it.toString()) }
            update(row.uri, state)
        }
    }
    OhdScaffold(title = "Samsung ECG", onBack = onBack, contentPadding = contentPadding) { inner ->
        LazyColumn(
            modifier = Modifier.padding(inner).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item { ImportSamsungEcgSubtitle() }
            item { OutlinedButton(onClick = { picker.launch(arrayOf("text/*")) }) { Text("Pick files") } }
            items(rows, key = { it.uri.toString() }) { row ->
                ListItem(headlineContent = { Text(row.filename) }, supportingContent = { Text(describe(row.state)) })
            }
            item {
                Button(
                    enabled = rows.any { it.state is EcgRowState.Parsed },
                    onClick = {
                        rows.forEach { row ->
                            val parsed = row.state as? EcgRowState.Parsed ?: return@forEach
                            update(row.uri, EcgRowState.Importing)
                            val result = SamsungEcgImporter.import(parsed)
                            update(
                                row.uri,
                                when {
                                    result.error != null -> EcgRowState.Failed(result.error)
                                    result.skippedDuplicate -> EcgRowState.Duplicate
                                    else -> EcgRowState.Imported(result.secondsEmitted)
                                },
                            )
                        }
                    },
                ) { Text("Import") }
            }
        }
    }
}

private fun describe(state: EcgRowState): String = when (state) {
    EcgRowState.Picked -> "Picked"
    EcgRowState.Parsing -> "Parsing…"
    is EcgRowState.Parsed -> listOfNotNull(
        "%.1f s".format(state.durationSec),
        state.avgHr?.let { "%.0f bpm".format(it) } ?: "heart rate unknown",
        state.classification,
    ).joinToString(" · ")
    EcgRowState.Importing -> "Importing…"
    is EcgRowState.Imported -> "Imported ${state.secondsEmitted} seconds"
    EcgRowState.Duplicate -> "Already imported"
    is EcgRowState.Failed -> "Failed: ${state.message}"
}
