package com.velnomex.connect.data

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId

/** Reads a CSV file with a header row into events, one per data row. */
object CsvImporter {
    const val SOURCE = "csv_import"

    fun preview(text: String, rows: Int = 5): CsvPreview {
        val lines = text.lines().filter { it.isNotBlank() }
        return CsvPreview(
            headers = lines.firstOrNull()?.let(::splitCsvLine).orEmpty(),
            firstRows = lines.drop(1).take(rows).map(::splitCsvLine),
            totalRowEstimate = (lines.size - 1).coerceAtLeast(0),
        )
    }

    fun import(text: String, mappings: List<CsvColumnMapping>, eventType: String): ImportSummary {
        val rows = text.lines().filter { it.isNotBlank() }.drop(1).map(::splitCsvLine)
        return importRecords(rows.withIndex().map { (i, cells) -> "Row ${i + 1}" to cells }, eventType, SOURCE) { cells ->
            mappings.map { m ->
                val raw = cells.getOrNull(m.columnIndex).orEmpty()
                when (val mode = m.mode) {
                    CsvColumnMapping.Mode.Skip -> FieldValue.Skip
                    CsvColumnMapping.Mode.Timestamp -> FieldValue.Time(raw)
                    is CsvColumnMapping.Mode.Channel -> FieldValue.Channel(mode.path, mode.type, raw, mode.unit)
                }
            }
        }
    }
}

/** One mapped field of a record, shared by the CSV and JSONL importers. */
internal sealed interface FieldValue {
    data object Skip : FieldValue
    data class Time(val raw: String) : FieldValue
    data class Channel(val path: String, val type: ChannelType, val raw: String, val unit: String?) : FieldValue
}

/**
 * Stores one event per record; a record whose fields don't parse (or that [fields] rejects by
 * throwing) is counted as an error and skipped. Records without a timestamp field get "now".
 * A channel's unit, when given, is stored beside its value as the text channel `<path>.unit`.
 */
internal fun <T> importRecords(
    records: List<Pair<String, T>>,
    eventType: String,
    source: String,
    fields: (T) -> List<FieldValue>,
): ImportSummary {
    var emitted = 0
    val errors = mutableListOf<String>()
    records.forEach { (label, record) ->
        try {
            var ts = System.currentTimeMillis()
            val channels = mutableListOf<EventChannelInput>()
            fields(record).forEach { f ->
                when (f) {
                    FieldValue.Skip -> Unit
                    is FieldValue.Time -> ts = parseTimestamp(f.raw) ?: error("bad timestamp '${f.raw}'")
                    is FieldValue.Channel -> if (f.raw.isNotBlank()) {
                        val v = f.type.parse(f.raw) ?: error("'${f.raw}' is not ${f.type.key} for ${f.path}")
                        channels += EventChannelInput(f.path, v)
                        if (!f.unit.isNullOrBlank()) channels += EventChannelInput("${f.path}.unit", OhdScalar.Text(f.unit.trim()))
                    }
                }
            }
            if (channels.isEmpty()) error("no values")
            OhdStorageHolder.putEvent(eventType.trim(), channels, timestampMs = ts, source = source)
            emitted++
        } catch (e: Exception) {
            errors += "$label: ${e.message}"
        }
    }
    return ImportSummary(emitted, errors.size, errors.firstOrNull())
}

/** Epoch milliseconds, or ISO-8601 (instant, offset, local date-time or date in the device zone). */
internal fun parseTimestamp(raw: String): Long? {
    val s = raw.trim()
    s.toLongOrNull()?.let { return it }
    return runCatching { Instant.parse(s).toEpochMilli() }
        .recoverCatching { OffsetDateTime.parse(s).toInstant().toEpochMilli() }
        .recoverCatching { LocalDateTime.parse(s).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }
        .recoverCatching { LocalDate.parse(s).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() }
        .getOrNull()
}

/** Splits one CSV line on commas, honouring double-quoted cells ("" is a quote inside them). */
internal fun splitCsvLine(line: String): List<String> {
    val cells = mutableListOf<String>()
    val cur = StringBuilder()
    var quoted = false
    var i = 0
    while (i < line.length) {
        val c = line[i]
        when {
            quoted && c == '"' && line.getOrNull(i + 1) == '"' -> { cur.append('"'); i++ }
            c == '"' -> quoted = !quoted
            c == ',' && !quoted -> { cells += cur.toString().trim(); cur.clear() }
            else -> cur.append(c)
        }
        i++
    }
    cells += cur.toString().trim()
    return cells
}
