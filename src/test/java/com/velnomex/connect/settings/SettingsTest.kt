/*
 * Checks the settings hub, the storage screen's count and its delete-before-date flow, the
 * per-source counts on Sources, and the About screen's versions and licences. Events are written
 * straight through OhdStorageHolder.putEvent. Counts are compared with the store's own count
 * rather than with fixed totals.
 */
package com.velnomex.connect.settings

import android.content.Context
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.velnomex.connect.AppTest
import com.velnomex.connect.BuildConfig
import com.velnomex.connect.data.HealthConnectPrefs
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.ui.components.formatTimestamp
import org.junit.Assert.assertEquals
import org.junit.Test
import uniffi.ohd_storage.formatVersion
import uniffi.ohd_storage.protocolVersion
import uniffi.ohd_storage.storageVersion

/** J32, J34, J35, J37: settings hub, storage settings, sources, about and licences. */
class SettingsTest : AppTest() {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * An epoch-millisecond instant, used both as an old event time and as a last-sync time.
     */
    private val jan2020 = 1_577_880_000_000L

    @Test
    fun hubListsEveryDestinationAndOpensStorage() {
        click("Settings")
        listOf("Storage", "Access", "Forms", "Food", "Health Connect", "Activities", "Reminders", "Cord", "About")
            .forEach { assertShows(it) }
        click("Storage")
        assertShows("Store file: ${OhdStorageHolder.storePath(ctx)}")
    }

    @Test
    fun deletingBeforeADateLowersTheCount() {
        // Two events at jan2020 and jan2020 + 1 ms; the next line adds one at the current time.
        repeat(2) { OhdStorageHolder.putEvent("measurement.weight", emptyList(), timestampMs = jan2020 + it) }
        OhdStorageHolder.putEvent("measurement.weight", emptyList())
        // Counted after the writes, so any events already in the store are included.
        val before = events().size
        click("Settings", "Storage")
        assertShows("Events: $before")
        val date = compose.onNodeWithText("Date (yyyy-MM-dd)")
        // Month 13 fails the date format check.
        date.performTextReplacement("2020-13-01")
        click("Delete before date")
        assertShows("Enter a date as yyyy-MM-dd")
        // A date ahead of now is refused before anything is deleted.
        date.performTextReplacement("2999-01-01")
        click("Delete before date")
        assertShows("The date is in the future")
        date.performTextReplacement("2021-01-01")
        // The second click confirms the delete. The test expects only the two jan2020 events to
        // go, so the count falls by 2.
        click("Delete before date", "Delete")
        assertShows("Events: ${before - 2}")
        assertEquals(before - 2, events().size)
    }

    @Test
    fun sourcesShowCountsAndLastSync() {
        repeat(2) { OhdStorageHolder.putEvent("measurement.weight", emptyList()) }
        // The two events without a source are listed under manual, and this one is listed under
        // health_connect.
        OhdStorageHolder.putEvent("measurement.weight", emptyList(), source = "health_connect")
        HealthConnectPrefs.setLastSyncMs(ctx, jan2020)
        click("Sources")
        assertShows("manual")
        assertShows("2 events")
        assertShows("health_connect")
        // A count of one uses the singular "event".
        assertShows("1 event")
        assertShows("Health Connect last sync: ${formatTimestamp(jan2020)}")
    }

    @Test
    fun aboutShowsVersionsAndOpensLicences() {
        click("Settings", "About")
        assertShows("Version ${BuildConfig.VERSION_NAME}")
        // These versions are read from the storage library itself, so the screen must show the
        // same values.
        assertShows("Format version: ${formatVersion()}")
        assertShows("Protocol version: ${protocolVersion()}")
        assertShows("Storage version: ${storageVersion()}")
        click("Licences")
        listOf("Jetpack Compose and AndroidX", "Kotlin and kotlinx.coroutines", "JNA").forEach { assertShows(it) }
    }
}
