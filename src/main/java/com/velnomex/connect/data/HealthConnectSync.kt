package com.velnomex.connect.data

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.BodyTemperatureRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Instant
import kotlin.reflect.KClass

/** One sync's outcome: events stored, and records read again that the store already held. */
data class SyncResult(val ingested: Int, val duplicates: Int)

/** The Health Connect record type read for each event type. */
val healthConnectTypes: List<Pair<String, KClass<out Record>>> = listOf(
    "measurement.weight" to WeightRecord::class,
    "measurement.temperature" to BodyTemperatureRecord::class,
    "measurement.heart_rate" to HeartRateRecord::class,
    "measurement.spo2" to OxygenSaturationRecord::class,
    "activity.steps" to StepsRecord::class,
    "activity.sleep" to SleepSessionRecord::class,
)

/** Activities settings: which activity.* types the sync imports (all on until turned off). */
object ActivityPrefs {
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("ohd_activities", Context.MODE_PRIVATE)

    fun imports(ctx: Context, eventType: String): Boolean =
        !eventType.startsWith("activity.") || prefs(ctx).getBoolean("import__$eventType", true)

    fun setImports(ctx: Context, eventType: String, on: Boolean) {
        prefs(ctx).edit().putBoolean("import__$eventType", on).apply()
    }
}

private class HcEvent(
    val timestampMs: Long,
    val channels: List<EventChannelInput>,
    val sourceId: String,
    val durationMs: Long? = null,
)

/**
 * Reads each enabled type's records since its cursor through the Health Connect client and logs
 * them with source "health_connect" and the record's id as sourceId, so a re-read is a duplicate.
 */
suspend fun syncFromHealthConnect(ctx: Context): SyncResult {
    val client = HealthConnectClient.getOrCreate(ctx)
    var ingested = 0
    var duplicates = 0
    for ((eventType, kind) in healthConnectTypes) {
        if (!ActivityPrefs.imports(ctx, eventType)) continue
        // Taken before reading, so a record written during the read is read again next time.
        val now = System.currentTimeMillis()
        val since = Instant.ofEpochMilli(HealthConnectPrefs.typeLastSyncMs(ctx, eventType) ?: 0L)
        readAll(client, kind, since).flatMap { it.toEvents() }.forEach { e ->
            val outcome = OhdStorageHolder.putEvent(
                eventType = eventType,
                channels = e.channels,
                timestampMs = e.timestampMs,
                source = "health_connect",
                sourceId = e.sourceId,
                durationMs = e.durationMs,
            )
            if (outcome.outcome == "committed") ingested++ else duplicates++
        }
        HealthConnectPrefs.setTypeLastSyncMs(ctx, eventType, now)
    }
    return SyncResult(ingested = ingested, duplicates = duplicates)
}

private suspend fun <T : Record> readAll(client: HealthConnectClient, kind: KClass<T>, since: Instant): List<T> {
    val out = mutableListOf<T>()
    var token: String? = null
    do {
        val page = client.readRecords(ReadRecordsRequest(kind, TimeRangeFilter.after(since), pageToken = token))
        out += page.records
        token = page.pageToken
    } while (token != null)
    return out
}

private fun real(path: String, v: Double) = EventChannelInput(path, OhdScalar.Real(v))

private fun Record.toEvents(): List<HcEvent> {
    val id = metadata.id
    return when (this) {
        is WeightRecord -> listOf(
            HcEvent(time.toEpochMilli(), listOf(real("value", weight.inKilograms), EventChannelInput("unit", OhdScalar.Text("kg")), real("kg", weight.inKilograms)), id),
        )
        is BodyTemperatureRecord -> listOf(
            HcEvent(time.toEpochMilli(), listOf(real("value", temperature.inCelsius), EventChannelInput("unit", OhdScalar.Text("°C")), real("celsius", temperature.inCelsius)), id),
        )
        // One event per sample; a series' samples share the record id, so each gets its index.
        is HeartRateRecord -> samples.mapIndexed { i, s ->
            HcEvent(s.time.toEpochMilli(), listOf(real("bpm", s.beatsPerMinute.toDouble())), if (samples.size == 1) id else "$id#$i")
        }
        is OxygenSaturationRecord -> listOf(HcEvent(time.toEpochMilli(), listOf(real("percentage", percentage.value)), id))
        is StepsRecord -> listOf(
            HcEvent(startTime.toEpochMilli(), listOf(EventChannelInput("count", OhdScalar.Int(count))), id, endTime.toEpochMilli() - startTime.toEpochMilli()),
        )
        is SleepSessionRecord -> {
            val ms = endTime.toEpochMilli() - startTime.toEpochMilli()
            listOf(HcEvent(startTime.toEpochMilli(), listOf(EventChannelInput("duration_minutes", OhdScalar.Int(ms / 60_000))), id, ms))
        }
        else -> emptyList()
    }
}
