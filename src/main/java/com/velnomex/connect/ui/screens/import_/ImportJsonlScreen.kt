package com.velnomex.connect.ui.screens.import_

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.velnomex.connect.data.JsonlImporter
import com.velnomex.connect.data.JsonlMapping

/** Imports a JSON Lines file: each dotted field path is skipped, the timestamp, or a channel. */
@Composable
fun ImportJsonlScreen(contentPadding: PaddingValues, onBack: () -> Unit) {
    MappedFileImport(
        title = "Import JSONL",
        contentPadding = contentPadding,
        onBack = onBack,
        preview = { text ->
            val p = JsonlImporter.preview(text)
            FilePreview(p.paths, p.paths.map { path -> p.firstRecords.firstNotNullOfOrNull { it[path] }?.toString() }, p.totalRecordEstimate)
        },
        import = { text, choices, eventType ->
            val mappings = choices.map { c ->
                JsonlMapping(
                    path = c.field,
                    mode = when (c.mode) {
                        FieldMode.Skip -> JsonlMapping.Mode.Skip
                        FieldMode.Timestamp -> JsonlMapping.Mode.Timestamp
                        FieldMode.Channel -> JsonlMapping.Mode.Channel(c.path.trim(), c.type, c.unit.ifBlank { null })
                    },
                )
            }
            JsonlImporter.import(text, mappings, eventType)
        },
    )
}
