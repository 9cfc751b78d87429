/*
 * Turns a Samsung ECG CSV export into a parsed strip and stores it as one event per second of
 * recording. parse reads metadata lines until the first lone number, then collects samples, and
 * returns EcgRowState.Parsed or Failed. idOf hashes a parsed strip into a content id. import takes
 * the parsed strip and that id and calls OhdStorageHolder.putEvent once per second, tagging each
 * call with "<id>:<second>" as its source id. import catches exceptions and reports them in the
 * ImportResult rather than throwing.
 */
package com.velnomex.connect.data

import com.velnomex.connect.ui.screens.import_.EcgRowState
import java.security.MessageDigest
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.ceil

/**
 * Samsung ECG export: "Key,value" metadata lines (Name, Date of Birth, Recorded Date,
 * Classification, Symptoms, Software Version, Device, Sample Rate, Lead, Unit), then one sample
 * per line. Imported as one `measurement.ecg_second` event per second of strip.
 */
object SamsungEcgImporter {
    const val SOURCE = "samsung_ecg"
    const val EVENT_TYPE = "measurement.ecg_second"

    /**
     * idOf hashes this data class's generated toString, so adding, renaming or reordering a field
     * changes every strip's id and every per-second source id sent to storage.
     */
    data class StripMetadata(
        val name: String?,
        val dateOfBirth: String?,
        val recordedDate: String?,
        val recordedAtMs: Long?,
        val classification: String?,
        val symptoms: String?,
        val softwareVersion: String?,
        val device: String?,
        val sampleRateHz: Double,
        val lead: String?,
        val unit: String?,
        /** From an explicit heart-rate line, when the export has one. */
        val averageHeartRate: Double?,
    )

    /** Parses the file's text; a malformed file gives [EcgRowState.Failed] with the reason. */
    fun parse(text: String): EcgRowState {
        /**
         * Keys are the lowercased first cell; a repeated key overwrites the earlier value, and
         * insertion order is kept for the heart-rate lookup below.
         */
        val meta = mutableMapOf<String, String>()
        val samples = mutableListOf<Float>()
        for ((i, line) in text.lines().withIndex()) {
            // The byte-order mark is stripped and empty cells are dropped, so "Sample Rate,,500"
            // yields two cells and a trailing comma adds none.
            val cells = splitCsvLine(line.trim().removePrefix("\uFEFF")).filter { it.isNotEmpty() }
            if (cells.isEmpty()) continue
            // A line is a sample only when exactly one cell is left and it parses as a float;
            // "Lead,I" has two cells and becomes metadata.
            val number = cells.singleOrNull()?.toFloatOrNull()
            when {
                number != null -> samples += number
                // Once samples have started, any non-numeric line fails the whole file; the
                // reported line number is 1-based.
                samples.isNotEmpty() -> return EcgRowState.Failed("Line ${i + 1} is not a number: ${line.trim()}")
                else -> meta[cells[0].lowercase()] = cells.drop(1).joinToString(", ")
            }
        }
        /**
         * Takes the first number in the value, e.g. "500 Hz" gives 500.0; a zero or negative rate
         * fails as if missing.
         */
        val rate = meta["sample rate"]?.let(::leadingNumber)?.takeIf { it > 0 }
            ?: return EcgRowState.Failed("No sample rate in the file")
        if (samples.isEmpty()) return EcgRowState.Failed("No samples in the file")
        /**
         * averageHeartRate uses the first key, in file order, that contains "heart rate".
         */
        val strip = StripMetadata(
            name = meta["name"]?.ifBlank { null },
            dateOfBirth = meta["date of birth"]?.ifBlank { null },
            recordedDate = meta["recorded date"]?.ifBlank { null },
            recordedAtMs = meta["recorded date"]?.let(::parseRecorded),
            classification = meta["classification"]?.ifBlank { null },
            symptoms = meta["symptoms"]?.ifBlank { null },
            softwareVersion = meta["software version"]?.ifBlank { null },
            device = meta["device"]?.ifBlank { null },
            sampleRateHz = rate,
            lead = meta["lead"]?.ifBlank { null },
            unit = meta["unit"]?.ifBlank { null },
            averageHeartRate = meta.entries.firstOrNull { "heart rate" in it.key }?.value?.let(::leadingNumber),
        )
        /**
         * durationSec is samples over rate, e.g. 15000 samples at 500 Hz gives 30.0.
         */
        val values = samples.toFloatArray()
        return EcgRowState.Parsed(
            durationSec = values.size / rate,
            avgHr = strip.averageHeartRate ?: heartRateFromPeaks(values, rate),
            classification = strip.classification,
            meta = strip,
            samples = values,
        )
    }

    /** Stable id of a strip: identical files give identical ids, so a re-import is a duplicate. */
    fun idOf(parsed: EcgRowState.Parsed): String {
        // Hashes the metadata text plus each sample's raw float bits written as decimal text; the
        // first 12 digest bytes become a 24-character hex id.
        val md = MessageDigest.getInstance("SHA-256")
        md.update(parsed.meta.toString().toByteArray())
        parsed.samples.forEach { md.update(it.toRawBits().toString().toByteArray()) }
        return md.digest().take(12).joinToString("") { "%02x".format(it) }
    }

    fun import(parsed: EcgRowState.Parsed, sourceId: String = idOf(parsed)): ImportResult = try {
        val rate = parsed.meta.sampleRateHz
        // A fractional rate is truncated for chunking, e.g. 512.5 becomes 512, and a rate below 1
        // becomes 1.
        val perSecond = rate.toInt().coerceAtLeast(1)
        // Without a parsable recorded date, timestamps depend on import time, while the source ids
        // stay the same.
        val start = parsed.meta.recordedAtMs ?: System.currentTimeMillis()
        var emitted = 0
        var duplicate = false
        // Seconds are rounded up, e.g. 1250 samples at 500 Hz give ceil(2.5) = 3 chunks: [0,500),
        // [500,1000) and [1000,1250).
        for (sec in 0 until ceil(parsed.samples.size / rate).toInt()) {
            val chunk = parsed.samples.copyOfRange(sec * perSecond, minOf((sec + 1) * perSecond, parsed.samples.size))
            val channels = buildList {
                add(EventChannelInput("ecg.second", OhdScalar.Int(sec.toLong())))
                add(EventChannelInput("ecg.sample_rate_hz", OhdScalar.Real(rate)))
                add(EventChannelInput("ecg.samples", OhdScalar.Text(chunk.joinToString(","))))
                // Classification and average heart rate go only on second 0, so the strip-level
                // values are stored once.
                if (sec == 0) {
                    parsed.classification?.let { add(EventChannelInput("ecg.classification", OhdScalar.Text(it))) }
                    parsed.avgHr?.let { add(EventChannelInput("ecg.avg_heart_rate", OhdScalar.Real(it))) }
                }
            }
            // durationMs scales by chunk length, so the short last chunk above gives 250 * 1000 /
            // 500 = 500 ms.
            val out = OhdStorageHolder.putEvent(
                EVENT_TYPE, channels, timestampMs = start + sec * 1000L, notes = parsed.meta.lead,
                source = SOURCE, sourceId = "$sourceId:$sec", durationMs = chunk.size * 1000L / perSecond,
            )
            if (out.outcome == "duplicate") duplicate = true else emitted++
        }
        // Each second either counts as emitted or sets duplicate, so the flag is true only when
        // every second came back as a duplicate.
        ImportResult(emitted, duplicate && emitted == 0, null)
    } catch (e: Exception) {
        ImportResult(0, false, e.message ?: e.toString())
    }

    /**
     * Finds the first number anywhere in the text, e.g. "avg 72 bpm" gives 72.0.
     */
    private fun leadingNumber(s: String): Double? = Regex("""-?\d+(\.\d+)?""").find(s)?.value?.toDouble()

    /**
     * Tries the seconds pattern first, then the minutes pattern, cutting the text to each
     * pattern's length so trailing text is ignored. The result is read in the device's default
     * zone, and parseTimestamp is the fallback.
     */
    private fun parseRecorded(s: String): Long? = listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")
        .firstNotNullOfOrNull { p ->
            runCatching { LocalDateTime.parse(s.take(p.length), DateTimeFormatter.ofPattern(p)) }.getOrNull()
        }?.atZone(ZoneId.systemDefault())?.toInstant()?.toEpochMilli()
        ?: parseTimestamp(s)

    /** Beats per minute from R peaks: rising crossings of 60 % of the range, 250 ms apart at least. */
    private fun heartRateFromPeaks(x: FloatArray, rate: Double): Double? {
        // Threshold example: min -0.5 and max 1.5 give -0.5 + 0.6 * 2.0 = 0.7.
        val lo = x.min()
        val threshold = lo + 0.6f * (x.max() - lo)
        // Minimum spacing in samples, e.g. 125 at 500 Hz.
        val gap = (rate * 0.25).toInt()
        val peaks = mutableListOf<Int>()
        for (i in 1 until x.size) {
            // A peak is where the signal rises from below to at or above the threshold, more than
            // gap samples after the previous peak.
            if (x[i] >= threshold && x[i - 1] < threshold && (peaks.isEmpty() || i - peaks.last() > gap)) peaks += i
        }
        // Fewer than two peaks give no interval, so avgHr is stored as null.
        if (peaks.size < 2) return null
        // Peak-to-peak rate, e.g. 11 peaks spanning 5000 samples at 500 Hz: 60 * 10 / 10 s = 60
        // bpm.
        return 60.0 * (peaks.size - 1) / ((peaks.last() - peaks.first()) / rate)
    }
}
