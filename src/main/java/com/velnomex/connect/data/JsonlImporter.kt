package com.velnomex.connect.data

import org.json.JSONArray
import org.json.JSONObject

/** Reads a JSON Lines file (one object per line) into events; nested fields are named by dotted paths. */
object JsonlImporter {
    const val SOURCE = "jsonl_import"

    fun preview(text: String, records: Int = 5): JsonlPreview {
        val lines = text.lines().filter { it.isNotBlank() }
        val parsed = lines.take(50).mapNotNull { runCatching { flatten(JSONObject(it)) }.getOrNull() }
        return JsonlPreview(
            paths = parsed.flatMap { it.keys }.distinct(),
            firstRecords = parsed.take(records),
            totalRecordEstimate = lines.size,
        )
    }

    fun import(text: String, mappings: List<JsonlMapping>, eventType: String): ImportSummary {
        val lines = text.lines().withIndex().filter { it.value.isNotBlank() }.map { "Line ${it.index + 1}" to it.value }
        return importRecords(lines, eventType, SOURCE) { line ->
            val record = flatten(JSONObject(line))
            mappings.map { m ->
                val raw = record[m.path]?.toString().orEmpty()
                when (val mode = m.mode) {
                    JsonlMapping.Mode.Skip -> FieldValue.Skip
                    JsonlMapping.Mode.Timestamp -> FieldValue.Time(raw)
                    is JsonlMapping.Mode.Channel -> FieldValue.Channel(mode.channelPath, mode.type, raw, mode.unit)
                }
            }
        }
    }

    /** Leaf values of [obj] by dotted path; array elements get their index as a path segment. */
    internal fun flatten(obj: Any?, prefix: String = "", out: MutableMap<String, Any> = linkedMapOf()): Map<String, Any> {
        when (obj) {
            is JSONObject -> obj.keys().forEach { k -> flatten(obj.get(k), if (prefix.isEmpty()) k else "$prefix.$k", out) }
            is JSONArray -> for (i in 0 until obj.length()) flatten(obj.get(i), "$prefix.$i", out)
            null, JSONObject.NULL -> Unit
            else -> out[prefix] = obj
        }
        return out
    }
}
