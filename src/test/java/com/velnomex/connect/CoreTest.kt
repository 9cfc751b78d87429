/*
 * Checks that the app opens its store at storePath with a 64-character key. Also checks that data
 * and a favourite survive an activity restart, and that back from Settings returns home.
 */
package com.velnomex.connect

import androidx.test.core.app.ApplicationProvider
import com.velnomex.connect.data.OhdStorageHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreTest : AppTest() {
    @Test
    fun startOpensTheStoreAndShowsHome() {
        assertShows("OHD Connect")
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The open store's path must equal the path the holder computes from the context.
        assertEquals(OhdStorageHolder.storePath(ctx), OhdStorageHolder.storage.path())
        assertEquals(64, OhdStorageHolder.keyHex(ctx).length)
        OhdStorageHolder.putEvent("measurement.glucose", emptyList())
        // A restart opens the same store with the kept key.
        compose.activityRule.scenario.recreate()
        // Exactly one event, written before the restart, shows the data was kept.
        assertEquals(1, events("measurement.glucose").size)
    }

    @Test
    fun homeOpensADestinationAndBackReturns() {
        click("Settings")
        assertShows("About")
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // "Recent events" serves as the mark of the home screen.
        assertShows("Recent events")
    }

    @Test
    fun favouriteIsKeptAndOpensMeasurementPreselected() {
        click("Add favourite: Glucose")
        assertTrue(shows("Glucose"))
        // Recreating before clicking shows that the favourite survived the restart.
        compose.activityRule.scenario.recreate()
        click("Glucose")
        assertShows("mmol/L", substring = true)
    }
}
