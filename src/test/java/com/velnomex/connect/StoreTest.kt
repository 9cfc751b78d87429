/*
 * Exercises OhdStorage directly against a fresh file. Events are written by put, each with one
 * real channel "value" of 5.4, and read back through filter, which builds an EventFilterDto from
 * named arguments. The tests cover newest-first ordering, each filter field, duplicate detection
 * by source id, soft delete, key and file checks on open, and MetricsRegistry lookups.
 */
package com.velnomex.connect

import com.velnomex.connect.data.MetricsRegistry
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import uniffi.ohd_storage.ChannelValueDto
import uniffi.ohd_storage.EventFilterDto
import uniffi.ohd_storage.EventInputDto
import uniffi.ohd_storage.OhdException
import uniffi.ohd_storage.OhdStorage
import uniffi.ohd_storage.ValueKind

/** The on-device store through OhdStorage, as the app calls it. */
class StoreTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own directory and store.
     */
    private val dir: File = Files.createTempDirectory("store").toFile()
    /**
     * 64 characters, the same length CoreTest expects of the app's key.
     */
    private val key = "ab".repeat(32)
    /**
     * create makes a new file. The open test shows that create refuses a path that already exists.
     */
    private val store = OhdStorage.create(File(dir, "s.ohd").path, key)

    /**
     * Only type, timestamp, source and sourceId vary between puts; the channel is always the same.
     */
    private fun put(type: String, ts: Long, source: String? = "manual", sourceId: String? = null) = store.putEvent(
        EventInputDto(ts, null, null, null, type, listOf(ChannelValueDto("value", ValueKind.REAL, 5.4, null, null, null, null)),
            null, null, null, source, sourceId, null, true),
    )

    /**
     * The seventh EventFilterDto argument is always passed as null here.
     */
    private fun filter(from: Long? = null, to: Long? = null, types: List<String> = emptyList(), not: List<String> = emptyList(),
                       deleted: Boolean = false, limit: Long? = null, sources: List<String> = emptyList()) =
        EventFilterDto(from, to, types, not, deleted, limit, null, sources)

    @Test
    fun putThenQueryHonoursFilters() {
        put("measurement.glucose", 1_000)
        put("measurement.weight", 2_000, source = "health_connect")
        put("measurement.glucose", 3_000)
        // Results come by timestamp descending: 3000, 2000, 1000, the reverse of insert order.
        assertEquals(listOf(3_000L, 2_000L, 1_000L), store.queryEvents(filter()).map { it.timestampMs })
        assertEquals(5.4, store.queryEvents(filter())[0].channels[0].realValue!!, 0.0)
        assertEquals(2, store.queryEvents(filter(types = listOf("measurement.glucose"))).size)
        // not excludes the listed types, so of the three events only the weight one remains.
        assertEquals(1, store.queryEvents(filter(not = listOf("measurement.glucose"))).size)
        // The range 1500 to 2500 holds only the event at 2000.
        assertEquals(listOf(2_000L), store.queryEvents(filter(from = 1_500, to = 2_500)).map { it.timestampMs })
        assertEquals(1, store.queryEvents(filter(limit = 1)).size)
        // sources matches the source string given at put, which here is the weight event alone.
        assertEquals(1UL, store.countEvents(filter(sources = listOf("health_connect"))))
    }

    @Test
    fun sameSourceIdIsADuplicateAndEmptyTypeIsRefused() {
        val first = put("measurement.weight", 1_000, "health_connect", "hc-1")
        // The same source and sourceId gives outcome "duplicate" and stores nothing new, so the
        // count stays 1.
        val again = put("measurement.weight", 1_000, "health_connect", "hc-1")
        assertEquals("committed", first.outcome)
        assertEquals("duplicate", again.outcome)
        assertEquals(1UL, store.countEvents(filter()))
        // A type made of one space is refused with InvalidInput rather than stored.
        assertTrue(runCatching { put(" ", 1_000) }.exceptionOrNull() is OhdException.InvalidInput)
    }

    @Test
    fun softDeleteHidesEventsBeforeTheCutoff() {
        put("measurement.glucose", 1_000)
        put("measurement.glucose", 5_000)
        // Only the event at 1000 lies before 2000, so one is deleted. Counting without
        // deleted=true skips it; with deleted=true, both events count.
        assertEquals(1UL, store.softDeleteEventsBefore(2_000))
        assertEquals(1UL, store.countEvents(filter()))
        assertEquals(2UL, store.countEvents(filter(deleted = true)))
    }

    @Test
    fun openNeedsTheSameKeyAndAnExistingFile() {
        // destroy releases this instance before the same file is opened again below.
        store.destroy()
        val path = File(dir, "s.ohd").path
        // A wrong key gives Auth. Create on an existing file and open on a missing one both give
        // OpenFailed.
        assertTrue(runCatching { OhdStorage.open(path, "cd".repeat(32)) }.exceptionOrNull() is OhdException.Auth)
        assertTrue(runCatching { OhdStorage.create(path, key) }.exceptionOrNull() is OhdException.OpenFailed)
        assertTrue(runCatching { OhdStorage.open(File(dir, "none").path, key) }.exceptionOrNull() is OhdException.OpenFailed)
        assertEquals(path, OhdStorage.open(path, key).path())
    }

    @Test
    fun metricsRegistryFindsMetricsByTypeAndSymptom() {
        assertEquals("value", MetricsRegistry.byEventType("measurement.glucose")!!.channels[0].path)
        assertEquals("symptom.headache", MetricsRegistry.bySymptomName("headache")!!.eventType)
        assertNull(MetricsRegistry.byEventType("glucose"))
        // quickMeasures keeps this fixed order, which the assertion checks as a list.
        assertEquals(listOf("blood_pressure", "glucose", "weight", "temperature"), MetricsRegistry.quickMeasures().map { it.name })
        assertNotNull(MetricsRegistry.byEventType("medication.taken")!!.channels.find { it.path == "med.name" })
    }
}
