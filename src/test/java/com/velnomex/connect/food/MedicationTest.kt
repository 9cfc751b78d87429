/*
 * Drives the Medication screens and checks the on-hand list kept by MedicationPrefs. It also
 * checks the medication.taken events in the store. One test adds two entries from the library, and
 * the other seeds two entries, then takes and removes the first.
 */
package com.velnomex.connect.food

import android.content.Context
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.velnomex.connect.AppTest
import com.velnomex.connect.ui.screens.MedicationLibraryEntry
import com.velnomex.connect.ui.screens.MedicationPrefs
import org.junit.Assert.assertEquals
import org.junit.Test

/** J14, J15: the on-hand medication list and the medication library. */
class MedicationTest : AppTest() {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextReplacement(text)

    @Test
    fun j15_libraryAddsTwoMedicationsWithDoseAndUnit() {
        click("Medication", "Medication library")
        type("Search medication", "ibu")
        click("Add")
        // A dose of 0 is refused with a message, and nothing is added.
        type("Dose", "0")
        click("Save")
        assertShows("Enter a dose above zero")
        type("Dose", "200")
        click("Save")
        assertShows("Added Ibuprofen to on-hand")
        click("Medication library")
        type("Search medication", "cetir")
        click("Add")
        // Only the unit changes for Cetirizine. Its dose stays the 10 the library offered.
        type("Unit", "ml")
        click("Save")
        assertShows("10 ml")
        // The on-hand list keeps entries in the order they were added.
        assertEquals(
            listOf(MedicationLibraryEntry("Ibuprofen", 200.0, "mg"), MedicationLibraryEntry("Cetirizine", 10.0, "ml")),
            MedicationPrefs.onHand(ctx),
        )
    }

    @Test
    fun j14_takeLogsMedicationTakenAndRemoveDropsIt() {
        MedicationPrefs.save(ctx, listOf(MedicationLibraryEntry("Paracetamol", 1000.0, "mg"), MedicationLibraryEntry("Aspirin", 100.0, "mg")))
        // Take acts on the first entry, Paracetamol.
        click("Medication", "Take")
        assertShows("Logged Paracetamol")
        // Exactly one event, with name, dose and unit as separate channels.
        val ch = events("medication.taken").single().channels.associateBy { it.channelPath }
        assertEquals("Paracetamol", ch.getValue("med.name").textValue)
        assertEquals(1000.0, ch.getValue("med.dose").realValue!!, 0.0)
        assertEquals("mg", ch.getValue("med.unit").textValue)
        // Remove also acts on the first entry, leaving Aspirin.
        click("Remove")
        assertEquals(listOf("Aspirin"), MedicationPrefs.onHand(ctx).map { it.name })
    }
}
