package com.velnomex.connect.ui.screens.import_

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.ChannelType
import com.velnomex.connect.data.CsvColumnMapping
import com.velnomex.connect.data.CsvImporter
import com.velnomex.connect.data.ImportSummary
import com.velnomex.connect.ui.components.OhdScaffold

/** Imports a CSV file with a header row: each column is skipped, the timestamp, or a channel. */
@Composable
fun ImportCsvScreen(contentPadding: PaddingValues, onBack: () -> Unit) {
    MappedFileImport(
        title = "Import CSV",
        contentPadding = contentPadding,
        onBack = onBack,
        preview = { text ->
            val p = CsvImporter.preview(text)
            FilePreview(p.headers, p.headers.indices.map { i -> p.firstRows.firstOrNull()?.getOrNull(i) }, p.totalRowEstimate)
        },
        import = { text, choices, eventType ->
            val mappings = choices.mapIndexed { i, c ->
                CsvColumnMapping(
                    columnIndex = i,
                    mode = when (c.mode) {
                        FieldMode.Skip -> CsvColumnMapping.Mode.Skip
                        FieldMode.Timestamp -> CsvColumnMapping.Mode.Timestamp
                        FieldMode.Channel -> CsvColumnMapping.Mode.Channel(c.path.trim(), c.type, c.unit.ifBlank { null })
                    },
                )
            }
            CsvImporter.import(text, mappings, eventType)
        },
    )
}

internal enum class FieldMode { Skip, Timestamp, Channel }

/** What the owner chose for one column or field path. */
internal data class FieldChoice(val field: String, val mode: FieldMode, val path: String, val type: ChannelType, val unit: String = "")

/** Field names of a picked file, a sample value of each, and its record count. */
internal data class FilePreview(val names: List<String>, val samples: List<String?>, val records: Int?)

/** A first guess: time-like names are the timestamp, numbers are real channels, the rest text. */
private fun guess(name: String, sample: String?): FieldChoice = when {
    listOf("time", "date").any { it in name.lowercase() } || name.equals("ts", ignoreCase = true) ->
        FieldChoice(name, FieldMode.Timestamp, name, ChannelType.Real)
    else -> FieldChoice(
        name,
        FieldMode.Channel,
        name.lowercase().replace(Regex("[^a-z0-9_.]+"), "_"),
        if (sample?.trim()?.toDoubleOrNull() != null) ChannelType.Real else ChannelType.Text,
    )
}

/** Pick a file, map its fields, name the event type, import, and show the summary. */
@Composable
internal fun MappedFileImport(
    title: String,
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    preview: (String) -> FilePreview,
    import: (String, List<FieldChoice>, String) -> ImportSummary,
) {
    val ctx = LocalContext.current
    var fileName by remember { mutableStateOf<String?>(null) }
    var text by remember { mutableStateOf("") }
    var shown by remember { mutableStateOf<FilePreview?>(null) }
    val choices = remember { mutableStateListOf<FieldChoice>() }
    var eventType by remember { mutableStateOf("") }
    var summary by remember { mutableStateOf<ImportSummary?>(null) }
    var failure by remember { mutableStateOf<String?>(null) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        summary = null
        runCatching {
            val t = readUriText(ctx, uri)
            val p = preview(t)
            text = t
            shown = p
            fileName = displayName(ctx, uri)
            choices.clear()
            choices.addAll(p.names.mapIndexed { i, n -> guess(n, p.samples[i]) })
            failure = null
        }.onFailure { failure = it.message ?: it.toString() }
    }
    OhdScaffold(title = title, onBack = onBack, contentPadding = contentPadding) { inner ->
        LazyColumn(
            modifier = Modifier.padding(inner).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item { OutlinedButton(onClick = { picker.launch(arrayOf("text/*", "application/*")) }) { Text("Pick file") } }
            failure?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            val p = shown
            if (p != null) {
                item { Text("${fileName.orEmpty()} · ${p.records ?: "?"} records") }
                itemsIndexed(p.names) { i, name ->
                    if (i < choices.size) FieldMappingRow(name, p.samples[i], choices[i]) { choices[i] = it }
                }
                item {
                    OutlinedTextField(
                        value = eventType,
                        onValueChange = { eventType = it },
                        label = { Text("Event type") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                item {
                    Button(
                        enabled = eventType.isNotBlank(),
                        onClick = { summary = import(text, choices.toList(), eventType.trim()) },
                    ) { Text("Import") }
                }
            }
            summary?.let { s ->
                item { Text("Imported ${s.emitted} events, ${s.errors} errors") }
                s.firstError?.let { item { Text("First error: $it", color = MaterialTheme.colorScheme.error) } }
            }
        }
    }
}

@Composable
private fun FieldMappingRow(name: String, sample: String?, choice: FieldChoice, onChange: (FieldChoice) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(if (sample == null) name else "$name (e.g. $sample)", style = MaterialTheme.typography.titleSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            FieldMode.entries.forEach { m ->
                FilterChip(selected = choice.mode == m, onClick = { onChange(choice.copy(mode = m)) }, label = { Text(m.name) })
            }
        }
        if (choice.mode == FieldMode.Channel) {
            OutlinedTextField(
                value = choice.path,
                onValueChange = { onChange(choice.copy(path = it)) },
                label = { Text("Channel path") },
                singleLine = true,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                ChannelType.entries.forEach { t ->
                    FilterChip(selected = choice.type == t, onClick = { onChange(choice.copy(type = t)) }, label = { Text(t.key) })
                }
            }
            OutlinedTextField(
                value = choice.unit,
                onValueChange = { onChange(choice.copy(unit = it)) },
                label = { Text("Unit") },
                singleLine = true,
            )
        }
    }
}
