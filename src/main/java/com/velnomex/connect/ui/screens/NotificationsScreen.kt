/*
 * Collects the things that need the user's attention and shows them as tappable rows, each leading
 * to the screen that deals with it. notificationItems gathers three sources: pending approvals
 * from storage, due reminders, and the last Health Connect sync time. Each source becomes a
 * NotificationItem with a display row, a route and an optional action. NotificationsScreen
 * computes the list once when first composed. A tap runs the item's action before navigating to
 * its route.
 */
package com.velnomex.connect.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.HealthConnectPrefs
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.data.Reminders
import com.velnomex.connect.ui.components.DisplayRowItem
import com.velnomex.connect.ui.components.OhdScaffold
import com.velnomex.connect.ui.components.formatTimestamp
import com.velnomex.connect.ui.icons.EventVisual
import com.velnomex.connect.ui.icons.OhdIcons
import com.velnomex.connect.ui.nav.OhdRoute
import com.velnomex.connect.ui.theme.OhdColors

/** One thing that needs the owner's attention; [onOpen] runs before navigating to [route]. */
internal class NotificationItem(val row: DisplayRow, val route: String, val onOpen: () -> Unit = {})

/**
 * One day in milliseconds, 86,400,000.
 */
private const val DAY_MS = 24 * 60 * 60 * 1000L

/** Pending approvals, due reminders and a Health Connect sync older than a day, in that order. */
internal fun notificationItems(ctx: Context, nowMs: Long = System.currentTimeMillis()): List<NotificationItem> {
    val items = mutableListOf<NotificationItem>()
    // A storage failure counts as no pending approvals, so reminders and the sync notice still
    // appear.
    val pending = runCatching { OhdStorageHolder.storage.listPending() }.getOrDefault(emptyList())
    // All pending approvals collapse into one row that carries the count; for example, three
    // become "3 pending approval(s)".
    if (pending.isNotEmpty()) {
        items += NotificationItem(
            DisplayRow("${pending.size} pending approval(s)", "Submitted through your grants", ""),
            OhdRoute.OperatorPending.route,
        )
    }
    // Each due reminder gets its own row. An empty label falls back to "Reminder", and the
    // reminder time is repeated as the row's third text.
    Reminders.due(ctx).forEach { r ->
        // Opening a due reminder dismisses it.
        items += NotificationItem(
            DisplayRow(r.label.ifEmpty { "Reminder" }, "Reminder for ${r.time}", r.time),
            OhdRoute.SettingsReminders.route,
        ) { Reminders.dismiss(ctx, r.id) }
    }
    // The sync time is in the same milliseconds as nowMs. Passing nowMs lets a caller fix the
    // clock.
    val lastSync = HealthConnectPrefs.lastSyncMs(ctx)
    // The notice shows when there has never been a sync, or when the gap is strictly more than a
    // day. A sync exactly 86,400,000 ms ago does not trigger it, but one a millisecond older does.
    if (lastSync == null || nowMs - lastSync > DAY_MS) {
        items += NotificationItem(
            DisplayRow("Health Connect not synced for a day", "Sync to import new readings", lastSync?.let { formatTimestamp(it) } ?: "never"),
            OhdRoute.SettingsHealthConnect.route,
        )
    }
    return items
}

@Composable
fun NotificationsScreen(contentPadding: PaddingValues, onBack: () -> Unit, onNavigate: (String) -> Unit) {
    val ctx = LocalContext.current
    // The list is built only once while the screen stays composed. A reminder dismissed through
    // onOpen therefore still shows here until the screen is composed anew.
    val items = remember { notificationItems(ctx) }
    OhdScaffold(title = "Notifications", onBack = onBack, contentPadding = contentPadding) { inner ->
        LazyColumn(modifier = Modifier.padding(inner).padding(horizontal = 16.dp)) {
            // The empty message replaces the rows only when all three sources contributed nothing.
            if (items.isEmpty()) item { Text("Nothing needs your attention", modifier = Modifier.padding(vertical = 8.dp)) }
            // Every item uses the same bell icon in red, whatever its source.
            items(items) { item ->
                DisplayRowItem(
                    row = item.row,
                    visual = EventVisual(OhdIcons.Bell, OhdColors.Red),
                    onClick = {
                        item.onOpen()
                        onNavigate(item.route)
                    },
                )
            }
        }
    }
}
