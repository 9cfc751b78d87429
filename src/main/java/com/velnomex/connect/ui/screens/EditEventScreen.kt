/*
 * Edits a stored event by writing a corrected copy as a new event and recording the original's
 * ULID in shared preferences as superseded. The screen seeds editable text for time, each channel
 * value and notes from the original. Save hands them to saveEventEdit, which parses the time and
 * each value by the channel's value kind, writes the new event, and marks the original superseded
 * only after the store reports "committed". Errors come back as message strings for the caller to
 * show.
 */
package com.velnomex.connect.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.ChannelType
import com.velnomex.connect.data.EventChannelInput
import com.velnomex.connect.data.MetricsRegistry
import com.velnomex.connect.data.OhdScalar
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.data.displayValue
import com.velnomex.connect.ui.components.OhdScaffold
import com.velnomex.connect.ui.components.TopBarAction
import com.velnomex.connect.ui.components.formatTimestamp
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import uniffi.ohd_storage.EventDto
import uniffi.ohd_storage.EventFilterDto
import uniffi.ohd_storage.ValueKind

/**
 * ULIDs of events replaced by an edit. The store has no update or single-event delete (only
 * softDeleteEventsBefore, which hits every older event), so an edit stores a new event and hides
 * the original from Recent events and Food through this list.
 */
object SupersededEvents {
    /**
     * Preferences file "ohd_history", private to the app.
     */
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("ohd_history", Context.MODE_PRIVATE)

    fun ulids(ctx: Context): Set<String> = prefs(ctx).getStringSet("superseded_ulids", emptySet()).orEmpty()

    fun add(ctx: Context, ulid: String) {
        // Reads the current set, adds the ULID and writes the whole set back; apply writes
        // asynchronously, and adding a ULID twice leaves the set unchanged.
        prefs(ctx).edit().putStringSet("superseded_ulids", ulids(ctx) + ulid).apply()
    }
}

/** The live event with [ulid]; null when there is none. */
fun findEventByUlid(ulid: String): EventDto? = runCatching {
    // Runs one broad query and scans it for the ULID; any exception from the store turns into
    // null.
    OhdStorageHolder.storage.queryEvents(
        EventFilterDto(null, null, emptyList(), emptyList(), false, null, null, emptyList()),
    ).firstOrNull { it.ulid == ulid }
}.getOrNull()

/**
 * Non-lenient, so out-of-range parts such as a 13th month fail to parse instead of rolling over.
 * The result is read in the device's default time zone.
 */
private fun timeFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).apply { isLenient = false }

/** Stores the edit as a new event and retires [original]; returns an error message, or null when saved. */
internal fun saveEventEdit(ctx: Context, original: EventDto, time: String, values: List<String>, notes: String): String? {
    // The field shows minutes only, so an untouched time keeps the original's exact timestamp.
    val ts = if (time.trim() == formatTimestamp(original.timestampMs)) {
        original.timestampMs
    } else {
        try {
            // A parse failure, or a null result, returns the format message before anything is
            // written.
            timeFormat().parse(time.trim())?.time
        } catch (e: ParseException) {
            null
        } ?: return "Invalid time, use yyyy-MM-dd HH:mm"
    }
    // Channels and entered values are paired by position, in the original's channel order, as the
    // screen builds them.
    val channels = original.channels.zip(values).map { (c, raw) ->
        val scalar = when (c.valueKind) {
            ValueKind.REAL -> ChannelType.Real.parse(raw)
            // Enum ordinals are edited and stored as plain integers.
            ValueKind.INT, ValueKind.ENUM_ORDINAL -> ChannelType.Int.parse(raw)
            ValueKind.BOOL -> ChannelType.Bool.parse(raw)
            ValueKind.TEXT -> OhdScalar.Text(raw)
        } ?: return "Invalid value for ${c.channelPath}"
        EventChannelInput(c.channelPath, scalar)
    }
    val outcome = runCatching {
        OhdStorageHolder.putEvent(
            eventType = original.eventType,
            channels = channels,
            timestampMs = ts,
            notes = notes.trim().ifEmpty { null },
            source = original.source ?: "manual",
            durationMs = original.durationMs,
        )
    }.getOrElse { return "Could not save: ${it.message}" }
    // Only the "committed" outcome counts as saved; a blank error message falls back to the
    // outcome string itself.
    if (outcome.outcome != "committed") return "Could not save: ${outcome.errorMessage.ifEmpty { outcome.outcome }}"
    // The original is retired only after a committed write, so a failed save leaves it visible.
    SupersededEvents.add(ctx, original.ulid)
    return null
}

@Composable
fun EditEventScreen(
    original: EventDto?,
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    onSaved: (String) -> Unit,
    onError: (String) -> Unit,
) {
    if (original == null) {
        // Keyed on Unit, so the error callback fires once when this branch enters composition, not
        // on every recomposition.
        LaunchedEffect(Unit) { onError("Event not found") }
        OhdScaffold(title = "Edit event", onBack = onBack, contentPadding = contentPadding) { inner ->
            Text("Event not found", modifier = Modifier.padding(inner).padding(16.dp))
        }
        return
    }
    val ctx = LocalContext.current
    var time by remember { mutableStateOf(formatTimestamp(original.timestampMs)) }
    // One text per channel, index-aligned with original.channels, which the fields below edit by
    // index.
    val values = remember { mutableStateListOf(*original.channels.map { it.displayValue() }.toTypedArray()) }
    var notes by remember { mutableStateOf(original.notes.orEmpty()) }
    // On success the caller is told first and the screen then navigates back; on error it stays
    // open with the typed input intact.
    val save = {
        val error = saveEventEdit(ctx, original, time, values.toList(), notes)
        if (error != null) {
            onError(error)
        } else {
            onSaved("Event updated")
            onBack()
        }
    }
    OhdScaffold(
        title = "Edit event",
        onBack = onBack,
        contentPadding = contentPadding,
        actions = listOf(TopBarAction(label = "Save", onClick = save)),
    ) { inner ->
        Column(modifier = Modifier.padding(inner).padding(16.dp).verticalScroll(rememberScrollState())) {
            // Falls back to the raw event type when the registry has no metric for it.
            Text(MetricsRegistry.byEventType(original.eventType)?.description ?: original.eventType)
            OutlinedTextField(
                value = time,
                onValueChange = { time = it },
                label = { Text("Time (yyyy-MM-dd HH:mm)") },
                modifier = Modifier.fillMaxWidth(),
            )
            original.channels.forEachIndexed { i, c ->
                OutlinedTextField(
                    value = values[i],
                    onValueChange = { values[i] = it },
                    label = { Text(c.channelPath) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            OutlinedTextField(
                value = notes,
                onValueChange = { notes = it },
                label = { Text("Notes") },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
