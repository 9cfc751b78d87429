/*
 * Draws one feed row in Compose, with an optional leading icon, stacked primary and secondary
 * text, and trailing meta text. Also provides formatTimestamp, which formats epoch milliseconds in
 * the device's time zone.
 */
package com.velnomex.connect.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velnomex.connect.ui.icons.EventVisual
import com.velnomex.connect.ui.screens.DisplayRow
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Local date and time of an epoch-millisecond timestamp, e.g. "2026-12-17 18:05". */
fun formatTimestamp(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(Date(ms))

/** One feed row: optional icon, headline, sub-line and right-aligned meta; tappable when [onClick] is set. */
@Composable
fun DisplayRowItem(row: DisplayRow, visual: EventVisual? = null, onClick: (() -> Unit)? = null) {
    // clickable is added only when onClick is set. Because padding comes after it, the padded area
    // is part of the touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .let { if (onClick != null) it.clickable(onClick = onClick) else it }
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (visual != null) {
            // The icon has no content description, so accessibility services skip it and read only
            // the text.
            Icon(visual.icon, contentDescription = null, tint = visual.tint, modifier = Modifier.padding(end = 12.dp))
        }
        // weight(1f) gives the text column all width left over, which pushes the meta text to the
        // end edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(row.primary, style = MaterialTheme.typography.bodyLarge)
            // When secondary is null the sub-line is omitted and the row keeps a single headline.
            row.secondary?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        Text(row.meta, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
