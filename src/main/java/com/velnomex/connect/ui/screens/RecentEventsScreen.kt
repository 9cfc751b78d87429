/*
 * Shows stored events from the start of a chosen time range up to now, as rows that open the
 * editor when tapped. The selected range is saveable state and keys the remembered query, so
 * tapping a range chip runs recentEvents again. rangeStartMs turns the range into a start time.
 * recentEvents queries from that time and drops the ulids listed in SupersededEvents. toDisplayRow
 * turns each event into the row text.
 */
package com.velnomex.connect.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.MetricsRegistry
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.data.displayValue
import com.velnomex.connect.ui.components.DisplayRowItem
import com.velnomex.connect.ui.components.OhdScaffold
import com.velnomex.connect.ui.components.TimeRange
import com.velnomex.connect.ui.components.formatTimestamp
import com.velnomex.connect.ui.icons.visualFor
import java.util.Calendar
import uniffi.ohd_storage.EventDto
import uniffi.ohd_storage.EventFilterDto

/** Start of [range] before [nowMs]: local midnight for Today, else 7 days, 1 month or 1 year back. */
internal fun rangeStartMs(range: TimeRange, nowMs: Long = System.currentTimeMillis()): Long =
    Calendar.getInstance().apply {
        // Works in the default time zone, for example nowMs at 14:30 with Today gives 00:00:00.000
        // on the same local day, and Week gives 14:30 seven days earlier. For Month, Calendar
        // clamps the day, so March 31 goes to the last day of February.
        timeInMillis = nowMs
        when (range) {
            TimeRange.Today -> {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            TimeRange.Week -> add(Calendar.DAY_OF_YEAR, -7)
            TimeRange.Month -> add(Calendar.MONTH, -1)
            TimeRange.Year -> add(Calendar.YEAR, -1)
        }
    }.timeInMillis

/** Live top-level events of [range], newest first, without the originals that an edit replaced. */
internal fun recentEvents(ctx: Context, range: TimeRange): List<EventDto> {
    // The superseded ulids are removed after the query returns, so the query itself still returns
    // them.
    val superseded = SupersededEvents.ulids(ctx)
    // Only the start time is set from the range. The end is left null, and "top_level" is passed
    // in the filter as it stands.
    return OhdStorageHolder.storage.queryEvents(
        EventFilterDto(rangeStartMs(range), null, emptyList(), emptyList(), false, null, "top_level", emptyList()),
    ).filter { it.ulid !in superseded }
}

/**
 * If the registry knows the event type, the primary text is its description, otherwise the raw
 * type. The secondary text joins each channel's "path: value" and any non-blank notes with " · ".
 * For example, one channel plus the notes "after run" gives "path: value · after run". With no
 * channels and no notes it is null.
 */
internal fun EventDto.toDisplayRow() = DisplayRow(
    primary = MetricsRegistry.byEventType(eventType)?.description ?: eventType,
    secondary = (channels.map { "${it.channelPath}: ${it.displayValue()}" } + listOfNotNull(notes?.takeIf { it.isNotBlank() }))
        .joinToString(" · ")
        .ifEmpty { null },
    meta = formatTimestamp(timestampMs),
)

@Composable
fun RecentEventsScreen(contentPadding: PaddingValues, onBack: () -> Unit, onEdit: (String) -> Unit) {
    val ctx = LocalContext.current
    // rememberSaveable keeps the chosen range across configuration changes. It starts at Week.
    var range by rememberSaveable { mutableStateOf(TimeRange.Week) }
    // Runs the query only when the range changes, so returning to this screen shows data read when
    // the current range was set.
    val events = remember(range) { recentEvents(ctx, range) }
    OhdScaffold(title = "Recent events", onBack = onBack, contentPadding = contentPadding) { inner ->
        LazyColumn(modifier = Modifier.padding(inner).padding(horizontal = 16.dp)) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TimeRange.entries.forEach { r ->
                        FilterChip(selected = r == range, onClick = { range = r }, label = { Text(r.label) })
                    }
                }
            }
            if (events.isEmpty()) item { Text("No events in this range", modifier = Modifier.padding(vertical = 8.dp)) }
            // Keying items by ulid lets the list keep each row's identity when the range changes.
            items(events, key = { it.ulid }) { e ->
                DisplayRowItem(row = e.toDisplayRow(), visual = visualFor(e.eventType), onClick = { onEdit(e.ulid) })
            }
        }
    }
}
