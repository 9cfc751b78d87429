/*
 * Drives the owner's access screens from Settings and checks both the UI and the store. Grants are
 * made, renamed and revoked through forms. Pending events and cases are written straight into the
 * store's SQLite file with insert, so they appear as outside submissions. allGrants reads grants
 * back keyed by granteeLabel, so the assertions can look at each grant's stored fields after the
 * UI steps.
 */
package com.velnomex.connect.access

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.velnomex.connect.AppTest
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.ui.screens.grantInput
import com.velnomex.connect.ui.screens.toDto
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import uniffi.ohd_storage.ListGrantsFilterDto

/** J25-J30: the owner's operator screens, reached through Settings > Access. */
class AccessTest : AppTest() {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use reads the holder's current storage rather than one captured at
     * construction.
     */
    private val store get() = OhdStorageHolder.storage
    /**
     * Recomputed on every read. associateBy keeps only the last grant when two share a label.
     */
    private val allGrants get() = store.listGrants(ListGrantsFilterDto(true, true, null, null)).associateBy { it.granteeLabel }

    /** Puts a row into the stand-in store's file, as a grantee or authority would over the network. */
    private fun insert(table: String, vararg values: Pair<String, Any>) {
        // Long values stay numeric. Anything else, Int included, is stored as its toString text.
        val row = ContentValues().apply { values.forEach { (k, v) -> if (v is Long) put(k, v) else put(k, v.toString()) } }
        // Opens the store's file with Android SQLite in read-write mode and closes it after one
        // insert. insertOrThrow fails the test on a constraint error.
        SQLiteDatabase.openDatabase(OhdStorageHolder.storePath(ctx), null, SQLiteDatabase.OPEN_READWRITE)
            .use { it.insertOrThrow(table, null, row) }
    }

    /**
     * performTextInput adds to the field's current text rather than replacing it.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)
    /**
     * Counts every node whose text contains the given text.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size

    /** Waits out a snackbar, which would take the clicks aimed at the rows under it. */
    private fun toastGone(text: String) {
        assertShows(text)
        // After the text appears, waits up to 10 seconds for it to disappear.
        compose.waitUntil(10_000) { !shows(text) }
    }

    @Test
    fun grantsAreCreatedRenamedAndRevoked() {
        click("Settings", "Access", "Grants", "Create grant")
        // Creating with an empty label shows the prompt and stores no grant.
        toastGone("Enter a grantee label")
        assertTrue(allGrants.isEmpty())
        type("Grantee label", "Dr Lee")
        // The comma-separated list becomes two event type rules, which are checked at the end.
        type("Read event types", "measurement.glucose, measurement.weight")
        type("Expires in days", "30")
        click("Create grant")
        toastGone("Grant created")
        type("Grantee label", "Physio")
        click("Create grant")
        toastGone("Grant created")
        // One share URL per grant created, so two.
        assertEquals(2, count("Share URL: ohd://grant/"))
        click("Edit") // newest first: Physio
        compose.onNodeWithText("New label").performTextReplacement("Physio team")
        click("Save")
        toastGone("Grant updated")
        assertShows("Physio team")
        // Index 1 of the Revoke buttons is the older grant, Dr Lee, since the list is newest
        // first.
        compose.onAllNodesWithText("Revoke")[1].performScrollTo().performClick()
        type("Reason", "Moved away")
        click("Revoke grant")
        assertShows("Grant revoked")
        // Revoked grants are hidden until Show revoked is clicked.
        assertFalse(shows("Dr Lee"))
        click("Show revoked")
        assertShows("Dr Lee")
        val g = allGrants
        assertNotNull(g.getValue("Dr Lee").revokedAtMs)
        assertNotNull(g.getValue("Dr Lee").expiresAtMs)
        assertEquals(listOf("measurement.glucose", "measurement.weight"), g.getValue("Dr Lee").eventTypeRules.map { it.eventType })
        assertNull(g.getValue("Physio team").revokedAtMs)
    }

    @Test
    fun pendingEventsAreApprovedOrRejected() {
        val grant = store.createGrant(grantInput("Clinic", write = listOf("measurement.glucose")).toDto())
        val now = System.currentTimeMillis()
        // submitted_at_ms puts glucose 2 seconds and weight 1 second before now, so weight is
        // listed first.
        insert("pending_events", "submitting_grant_ulid" to grant.grantUlid, "event_type" to "measurement.glucose",
            "channels_json" to """{"value": 6.2, "unit": "mmol/L"}""", "submitted_at_ms" to now - 2000)
        insert("pending_events", "submitting_grant_ulid" to grant.grantUlid, "event_type" to "measurement.weight",
            "channels_json" to """{"value": 80.5, "unit": "kg"}""", "submitted_at_ms" to now - 1000)
        click("Settings", "Access", "Pending approvals")
        assertEquals(2, count("From Clinic"))
        // Ticking auto-approve before approving records measurement.glucose on the Clinic grant,
        // which is checked below.
        click("Also auto-approve measurement.glucose")
        compose.onAllNodesWithText("Approve")[1].performClick() // newest first: glucose is second
        assertShows("Approved measurement.glucose")
        // After approval only the weight row is left, so the single Reject button belongs to it.
        click("Reject")
        type("Reason", "Wrong scale")
        click("Reject event")
        assertShows("Nothing waits for approval.")
        // The approved event joins the store's events; the rejected one does not.
        assertEquals(1, events("measurement.glucose").size)
        assertTrue(events("measurement.weight").isEmpty())
        assertEquals(listOf("measurement.glucose"), allGrants.getValue("Clinic").autoApproveEventTypes)
        // Three back presses leave Pending approvals, Access and Settings to reach home.
        repeat(3) { compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() } }
        click("Recent events")
        // The channels_json fields are shown as "key: value" pairs joined by " · ".
        assertShows("value: 6.2 · unit: mmol/L")
    }

    @Test
    fun openCaseIsForceClosedAndGetsRetrospectiveGrant() {
        // CASE2 names CASE1 in predecessor_case_ulid, which CASE1's detail shows as "to City
        // hospital".
        insert("cases", "ulid" to "CASE1", "case_type" to "emergency", "case_label" to "Ambulance 12")
        insert("cases", "ulid" to "CASE2", "case_type" to "emergency", "case_label" to "City hospital",
            "predecessor_case_ulid" to "CASE1")
        click("Settings", "Access", "Cases", "Ambulance 12")
        assertShows("Type: emergency")
        assertShows("to City hospital", substring = true)
        click("Issue retrospective grant")
        assertShows("Retrospective grant issued")
        assertShows("issue_retrospective_grant · success", substring = true) // the case's audit
        assertShows("Share URL: ohd://grant/", substring = true)
        click("Force close")
        assertShows("Case closed")
        // A closed case drops out of the open list and shows again under Closed.
        compose.waitUntil(5_000) { !shows("Ambulance 12") }
        click("Closed")
        assertShows("Ambulance 12")
        assertNotNull(store.getCase("CASE1")!!.case.endedAtMs)
        // The retrospective grant carries the case label as its grantee label.
        assertNotNull(allGrants["Ambulance 12"])
    }

    @Test
    fun auditLogIsFilteredByResultAndActor() {
        store.createGrant(grantInput("Lab").toDto())
        // Revoking an unknown grant fails and leaves an error entry in the audit log. runCatching
        // keeps the test going past the failure.
        runCatching { store.revokeGrant("NO_SUCH_GRANT", null) }
        click("Settings", "Access", "Audit log")
        assertShows("create_grant")
        assertShows("revoke_grant")
        // "error" shows only failed entries and "success" only successful ones.
        click("error")
        assertFalse(shows("create_grant"))
        assertShows("revoke_grant")
        click("success")
        assertShows("create_grant")
        assertFalse(shows("revoke_grant"))
        // No entry's actor matches "grantee", so the list is empty.
        type("Actor", "grantee")
        assertShows("No audit entries.")
    }

    @Test
    fun emergencySettingsAreSavedAndTrustRootsEdited() {
        click("Settings", "Access", "Emergency")
        assertShows("OHD Project root")
        assertShows("Built-in")
        // The choice "refuse" is read back at the end as defaultActionOnTimeout.
        click("Emergency access", "refuse")
        compose.onNodeWithText("Approval timeout (seconds)").performTextReplacement("45")
        click("Manage trust roots")
        type("Root name", "Regional EMS")
        type("Scope", "region")
        click("Add root", "Save")
        assertShows("Emergency settings saved")
        // Recreating the activity shows the settings were saved, not just held on screen.
        compose.activityRule.scenario.recreate()
        assertShows("Regional EMS")
        assertShows("45")
        // Only the added root has a Remove button.
        assertEquals(1, count("Remove")) // the built-in root has none
        click("Remove", "Save")
        compose.waitUntil(5_000) { !shows("Regional EMS") }
        val cfg = store.getEmergencyConfig()
        // Emergency access stays enabled after these changes.
        assertTrue(cfg.enabled)
        assertEquals(45, cfg.approvalTimeoutSeconds)
        assertEquals("refuse", cfg.defaultActionOnTimeout)
        // Only the built-in root is left after the added one is removed.
        assertEquals(listOf("OHD Project root"), cfg.trustedAuthorities.map { it.label })
    }

    @Test
    fun exportWritesAFileAndSaysWhere() {
        click("Settings", "Access", "Export", "Export all data")
        // single() fails if the export wrote no file or several.
        val file = File(ctx.filesDir, "exports").listFiles()!!.single()
        assertShows("Exported to ${file.path}")
        // The file's first non-blank character is an opening brace.
        assertTrue(file.readText().trimStart().startsWith("{"))
        compose.onNodeWithContentDescription("Back").performClick()
        // Back from Export lands on the Access list, marked by "Pending approvals".
        assertShows("Pending approvals")
    }
}
