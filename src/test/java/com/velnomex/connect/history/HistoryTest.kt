/*
 * Exercises the recent-events list, the event editor and reminders against the real store in
 * OhdStorageHolder. Events are written directly with putEvent at ages measured from one fixed now.
 * The screens are then checked by text, by on-screen vertical position and by the count of stored
 * events. The reminder test uses Robolectric's AlarmManager and NotificationManager shadows: it
 * fires the scheduled alarm, runs the main looper so the receiver can post, and reads the
 * notification's content intent.
 */
package com.velnomex.connect.history

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.velnomex.connect.AppTest
import com.velnomex.connect.MainActivity
import com.velnomex.connect.data.EventChannelInput
import com.velnomex.connect.data.OhdScalar
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.data.ReminderReceiver
import com.velnomex.connect.ui.components.formatTimestamp
import com.velnomex.connect.ui.nav.OhdRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HistoryTest : AppTest() {
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Fixed when the test instance is built, so every age and time in a test is measured from the
     * same instant.
     */
    private val now = System.currentTimeMillis()

    private fun glucose(value: Double, ageMs: Long, notes: String? = null) = OhdStorageHolder.putEvent(
        "measurement.glucose",
        listOf(EventChannelInput("value", OhdScalar.Real(value)), EventChannelInput("unit", OhdScalar.Text("mmol/L"))),
        timestampMs = now - ageMs,
        notes = notes,
    )

    /**
     * Returns the top edge of the first node whose text contains the given text; a smaller value
     * is higher on screen, which is how the tests check list order.
     */
    private fun top(text: String) = compose.onNodeWithText(text, substring = true).fetchSemanticsNode().boundsInRoot.top

    private fun edit(field: String, text: String) = compose.onNodeWithText(field).run {
        // Clearing first leaves only the new text in the field, rather than the new text appended
        // to the old value.
        performTextClearance()
        performTextInput(text)
    }

    @Test
    fun recentEventsNewestFirstAndRangeFilter() {
        glucose(5.5, ageMs = 60_000)
        OhdStorageHolder.putEvent("symptom.headache", listOf(EventChannelInput("severity", OhdScalar.Real(3.0))), timestampMs = now - 7_200_000)
        // Ten days old, so the default range leaves it out; it appears once Month is picked.
        glucose(9.9, ageMs = 10L * 86_400_000)
        click("Recent events")
        assertShows("value: 5.5", substring = true)
        // Newest first: the 1-minute-old reading sits above the 2-hour-old headache.
        assertTrue(top("Blood glucose") < top("Headache"))
        assertFalse(shows("value: 9.9", substring = true))
        click("Month")
        assertShows("value: 9.9", substring = true)
        assertTrue(top("Headache") < top("value: 9.9"))
    }

    @Test
    fun editShowsNewValuesOnceAndReportsErrors() {
        glucose(5.5, ageMs = 60_000, notes = "before")
        click("Recent events", "Blood glucose (Connect Android)")
        edit("value", "abc")
        click("Save")
        assertShows("Invalid value for value")
        edit("value", "6.1")
        edit("Time (yyyy-MM-dd HH:mm)", "yesterday")
        click("Save")
        assertShows("Invalid time, use yyyy-MM-dd HH:mm")
        // Neither refused save wrote anything, and neither made a second event.
        assertEquals(1, events("measurement.glucose").size)
        // formatTimestamp produces the yyyy-MM-dd HH:mm form that the field accepts.
        edit("Time (yyyy-MM-dd HH:mm)", formatTimestamp(now))
        edit("Notes", "after")
        click("Save")
        assertShows("Event updated")
        assertShows("value: 6.1 · unit: mmol/L · after")
        assertFalse(shows("value: 5.5", substring = true))
        assertEquals(1, compose.onAllNodesWithText("Blood glucose (Connect Android)").fetchSemanticsNodes().size)
        // An event deleted while the list is open is unknown to the editor.
        OhdStorageHolder.storage.softDeleteEventsBefore(now + 60_000)
        click("Blood glucose (Connect Android)")
        assertShows("Event not found")
    }

    @Test
    fun reminderSchedulesNotifiesAndIsListed() {
        click("Settings", "Reminders")
        // 25:00 is outside the valid hours, so the next click adds nothing.
        edit("Time (HH:mm)", "25:00")
        click("Add reminder")
        assertShows("Enter a time as HH:mm")
        edit("Time (HH:mm)", "08:30")
        edit("Label", "Take pills")
        click("Add reminder")
        assertShows("08:30  Take pills")
        val alarmManager = shadowOf(ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarms = alarmManager.scheduledAlarms
        assertEquals(1, alarms.size)
        // The pending intent of the only alarm targets ReminderReceiver.
        assertEquals(ReminderReceiver::class.java.name, shadowOf(alarms[0].operation).savedIntent.component?.className)
        alarmManager.fireAlarm(alarms[0])
        // Runs the broadcast that the alarm sent, so the receiver posts its notification before
        // the notification list is read.
        shadowOf(Looper.getMainLooper()).idle()
        val posted = shadowOf(ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, posted.size)
        val opens = shadowOf(posted[0].contentIntent).savedIntent
        // Tapping the notification opens MainActivity at the Notifications route.
        assertEquals(OhdRoute.Notifications.route, opens.getStringExtra(MainActivity.EXTRA_ROUTE))
        // Two Back presses leave the Reminders and Settings screens, so the Notifications entry
        // can be clicked.
        repeat(2) { compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() } }
        click("Notifications")
        assertShows("Health Connect not synced for a day")
        // The reminder's entry leads back to the reminders screen.
        click("Take pills")
        assertShows("Add reminder")
    }
}

