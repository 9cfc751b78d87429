/*
 * Runs each file importer through its screen. The test clicks a pick button, then pick() answers
 * the document picker with an in-memory file behind a content URI, and the test checks the
 * screen's summary, the result line and the stored events. One test covers the format chooser and
 * one covers an ECG strip, its duplicate and two malformed inputs. Two more cover CSV and JSONL
 * files with one bad row each; the bad row is counted as an error and the good rows are kept.
 */
package com.velnomex.connect.imports

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.velnomex.connect.AppTest
import com.velnomex.connect.data.CsvImporter
import com.velnomex.connect.data.SamsungEcgImporter
import com.velnomex.connect.ui.screens.import_.EcgRowState
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ImportsTest : AppTest() {
    /** Answers the document picker the screen just opened with a file holding [text]. */
    private fun pick(name: String, text: String) {
        val uri = Uri.parse("content://imports.test/$name")
        val activity = compose.activity
        // The screen's content resolver reads this text as the file behind the URI.
        shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { text.byteInputStream() }
        // Takes the activity that the screen started for a result. pick() must follow the click
        // that opens the picker, because otherwise there is no such activity.
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Lets the screen read and parse the file before the test checks the summary.
        compose.waitForIdle()
    }

    private fun importAs(eventType: String) {
        // The form sits in a scrolling list, so each target is scrolled into view before it is
        // used.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Event type"))
        compose.onNodeWithText("Event type").performTextInput(eventType)
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Import"))
        click("Import")
        // Brings the result into view. This step fails if the import reports no "First error"
        // line, and both callers expect one.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("First error", substring = true))
    }

    @Test
    fun `J40 chooser opens each format`() {
        click("Sources", "Import file")
        assertShows("Samsung ECG")
        assertShows("CSV")
        click("JSONL")
        assertShows("Import JSONL")
    }

    @Test
    fun `J41 ECG strip is parsed, imported once, then a duplicate, a malformed file fails`() {
        // 5 s at 100 Hz with an R peak every 0.75 s: 80 bpm.
        val samples = (0 until 500).joinToString("\n") { if (it % 75 == 10) "1000.5" else "-12.25" }
        val ecg = "Name,Test\nDate of Birth,\"Jan 1, 1980\"\nRecorded Date,2024-05-01 08:00:00\n" +
            "Classification,Sinus Rhythm\nSymptoms,\nSample Rate,100.000 hertz\nLead,Lead I\nUnit,µV\n\n$samples\n"
        click("Sources", "Import file", "Samsung ECG", "Pick files")
        pick("ecg.csv", ecg)
        assertShows("5.0 s · 80 bpm · Sinus Rhythm")
        click("Import")
        // Five seconds of samples are stored as five events.
        assertShows("Imported 5 seconds")
        val stored = events(SamsungEcgImporter.EVENT_TYPE)
        assertEquals(5, stored.size)
        assertEquals(setOf(SamsungEcgImporter.SOURCE), stored.map { it.source }.toSet())

        click("Pick files")
        pick("ecg.csv", ecg)
        click("Import")
        // The same file imported again adds nothing, so the count stays 5.
        assertShows("Already imported")
        assertEquals(5, events(SamsungEcgImporter.EVENT_TYPE).size)

        click("Pick files")
        // The file has no Sample Rate line, so parsing stops before the samples.
        pick("bad.csv", "Name,Test\nLead,Lead I\n\n1\n2\n")
        assertShows("Failed: No sample rate in the file")
        val notNumber = SamsungEcgImporter.parse("Sample Rate,500\n\n1\n2\nx\n")
        assertEquals(EcgRowState.Failed("Line 5 is not a number: x"), notNumber)
    }

    @Test
    fun `J42 CSV imports the good rows with the mapped unit and counts the bad one`() {
        val csv = "time,systolic,diastolic\n2024-05-01T08:00:00Z,120,80\n1714550400000,abc,81\n2024-05-02T08:00:00Z,118,79\n"
        click("Sources", "Import file", "CSV", "Pick file")
        pick("bp.csv", csv)
        // The file has three data rows after the header.
        assertShows("bp.csv · 3 records")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Unit"))
        compose.onAllNodesWithText("Unit")[0].performTextInput("mmHg") // systolic's; diastolic's stays blank
        importAs("measurement.bp_import")
        assertShows("Imported 2 events, 1 errors")
        // CSV rows are counted without the header, so the abc row is row 2. It is skipped while
        // rows 1 and 3 are imported.
        assertShows("First error: Row 2: 'abc' is not real for systolic")
        val stored = events("measurement.bp_import")
        val days = listOf("2024-05-02T08:00:00Z", "2024-05-01T08:00:00Z").map { Instant.parse(it).toEpochMilli() }
        // Events are stored newest first, so the later row comes first.
        assertEquals(days, stored.map { it.timestampMs })
        // The typed unit adds a systolic.unit text channel. Diastolic's blank unit adds none, and
        // the time column is not stored as a channel.
        assertEquals(setOf("systolic", "systolic.unit", "diastolic"), stored[0].channels.map { it.channelPath }.toSet())
        assertEquals("mmHg", stored[0].channels.single { it.channelPath == "systolic.unit" }.textValue)
        assertEquals(CsvImporter.SOURCE, stored[0].source)
    }

    @Test
    fun `J43 JSONL imports nested fields through their paths`() {
        val jsonl = """
            {"t":"2024-05-01T08:00:00Z","vitals":{"hr":61,"spo2":97}}
            {"t":"2024-05-01T09:00:00Z","vitals":{"hr":"fast","spo2":98}}
            {"t":"2024-05-01T10:00:00Z","vitals":{"hr":64,"spo2":99}}
        """.trimIndent()
        click("Sources", "Import file", "JSONL", "Pick file")
        pick("vitals.jsonl", jsonl)
        assertShows("vitals.jsonl · 3 records")
        click("Timestamp") // the first field, "t"
        importAs("measurement.vitals_import")
        assertShows("Imported 2 events, 1 errors")
        assertShows("First error: Line 2: 'fast' is not real for vitals.hr")
        val stored = events("measurement.vitals_import")
        // Newest first, so this is the third line's event.
        assertEquals(Instant.parse("2024-05-01T10:00:00Z").toEpochMilli(), stored[0].timestampMs)
        // Nested objects give dotted channel paths, and the timestamp field t is not stored as a
        // channel.
        assertEquals(setOf("vitals.hr", "vitals.spo2"), stored[0].channels.map { it.channelPath }.toSet())
    }
}
