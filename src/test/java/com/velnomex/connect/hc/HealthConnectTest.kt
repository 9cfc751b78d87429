/*
 * Drives the Health Connect sync screen end to end against ShadowHealthConnectManager's in-memory
 * records. The @Before method writes three records through the real androidx client. Each test
 * then clicks through the settings screens and checks the result text, the stored events and the
 * per-type sync cursors in HealthConnectPrefs. One test covers an import, an empty second sync, a
 * reset and a full re-read; the other covers a type turned off and the failure message.
 */
package com.velnomex.connect.hc

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.units.Mass
import androidx.test.core.app.ApplicationProvider
import com.velnomex.connect.AppTest
import com.velnomex.connect.data.HealthConnectPrefs
import com.velnomex.connect.stubs.ShadowHealthConnectManager
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

class HealthConnectTest : AppTest() {
    private val ctx get() = ApplicationProvider.getApplicationContext<Context>()

    /** A weight and two step records, written through the real client. */
    @Before
    fun insert() = runBlocking {
        // Clears the records and failure message that another test may have left, so each test
        // starts with exactly the three records below and no failure set.
        ShadowHealthConnectManager.reset()
        // Two hours back, so every record lies in the past: a weight at t, 1200 steps over
        // t..t+600 s and 800 steps over t+900..t+1500 s.
        val t = Instant.now().minusSeconds(7200)
        HealthConnectClient.getOrCreate(ctx).insertRecords(
            listOf(
                WeightRecord(t, null, Mass.kilograms(72.5), Metadata.manualEntry()),
                StepsRecord(t, null, t.plusSeconds(600), null, 1200, Metadata.manualEntry()),
                StepsRecord(t.plusSeconds(900), null, t.plusSeconds(1500), null, 800, Metadata.manualEntry()),
            ),
        )
        // Makes runBlocking yield Unit, so insert() is void as JUnit requires of a @Before method;
        // without it the function would return the insert response.
        Unit
    }

    @Test
    fun syncNowImportsOnceMovesCursorsAndResets() {
        click("Settings", "Health Connect", "Sync now")
        assertShows("Imported 3 events from Health Connect")
        val imported = events("measurement.weight", "activity.steps")
        assertEquals(listOf("health_connect"), imported.map { it.source }.distinct())
        assertEquals(72.5, events("measurement.weight")[0].channels.first { it.channelPath == "kg" }.realValue)
        assertEquals(setOf(1200L, 800L), events("activity.steps").map { e -> e.channels[0].intValue }.toSet())
        assertNotNull(HealthConnectPrefs.typeLastSyncMs(ctx, "measurement.weight"))
        assertNotNull(HealthConnectPrefs.typeLastSyncMs(ctx, "activity.steps"))
        assertFalse(shows("Last sync: never"))
        click("Sync now")
        // The cursors now sit past all three records, so this sync reads nothing new.
        assertShows("Imported 0 events from Health Connect")
        click("Reset")
        assertNull(HealthConnectPrefs.lastSyncMs(ctx))
        assertShows("Last sync: never")
        // After a reset everything is read again, and the store keeps each record once.
        click("Sync now")
        assertShows("Last result: 0 imported, 3 already stored")
        assertEquals(3, events("measurement.weight", "activity.steps").size)
    }

    @Test
    fun stepsTurnedOffAreNotReadAndAFailureIsShown() {
        click("Settings", "Activities", "Import steps", "Health Connect", "Sync now")
        // Only the weight is read, giving 1 event, and the steps cursor is never set.
        assertShows("Imported 1 events from Health Connect")
        assertEquals(0, events("activity.steps").size)
        assertNull(HealthConnectPrefs.typeLastSyncMs(ctx, "activity.steps"))
        // ShadowHealthConnectManager passes this message to the receiver's onError on every later
        // call, and the screen shows it after "Sync failed:".
        ShadowHealthConnectManager.failure = "service down"
        click("Sync now")
        assertShows("Sync failed: service down")
    }
}
