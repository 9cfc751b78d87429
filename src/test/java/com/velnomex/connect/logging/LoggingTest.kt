/*
 * Logs each kind of manual entry through its screen and checks the stored event's channels. The
 * entries are quick measurements, refused input, a custom measurement, a symptom, a pain score, a
 * urine strip and a form from Form builder. The helpers handle the UI: type scrolls a field into
 * view when it can, home scrolls Home's lazy list to a row, dismissToast runs the clock past the
 * snackbar, and back presses Back on the UI thread. The checks read events of one type and call
 * single, so exactly one event of that type must exist.
 */
package com.velnomex.connect.logging

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.velnomex.connect.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import uniffi.ohd_storage.EventDto

class LoggingTest : AppTest() {
    private fun type(field: String, text: String) = compose.onNodeWithText(field).run {
        // A field outside any scrolling container cannot be scrolled to; that failure is ignored
        // and the text is typed anyway.
        runCatching { performScrollTo() }
        performTextInput(text)
    }

    /** Clicks [text] on Home, whose lazy list composes only the rows in view. */
    private fun home(text: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        click(text)
    }

    /** Waits out the route's snackbar, which would cover the buttons at the bottom. */
    private fun dismissToast() = compose.mainClock.advanceTimeBy(10_000)

    private fun back() {
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // Waits for the navigation to settle before the next node lookup.
        compose.waitForIdle()
    }

    /**
     * single fails if the path is missing or appears twice, so each check also proves that the
     * channel is stored exactly once.
     */
    private fun EventDto.real(path: String) = channels.single { it.channelPath == path }.realValue
    private fun EventDto.text(path: String) = channels.single { it.channelPath == path }.textValue

    @Test
    fun quickMeasuresLogWithRegistryChannels() {
        home("Add favourite: Weight")
        click("Weight") // Home favourite opens Measurement preselected
        assertShows("Log: Weight")
        type("Value", "70")
        click("Save")
        assertShows("Logged Weight")
        dismissToast()
        // 70 is stored as a real kg channel, with the unit as text.
        events("measurement.weight").single().run { assertEquals(70.0, real("kg")); assertEquals("kg", text("unit")) }
        click("Blood pressure")
        type("Systolic (mmHg)", "120")
        type("Diastolic (mmHg)", "80")
        click("Save")
        dismissToast()
        events("measurement.blood_pressure").single().run { assertEquals(120.0, real("systolic_mmhg")); assertEquals(80.0, real("diastolic_mmhg")) }
        click("Glucose")
        type("Value", "5.4")
        click("Save")
        dismissToast()
        events("measurement.glucose").single().run { assertEquals(5.4, real("value")); assertEquals("mmol/L", text("unit")) }
        // Picks Fahrenheit and a time thirty minutes back before the value is typed.
        click("Temperature", "°F", "30 min ago")
        type("Value", "98.6")
        click("Save")
        events("measurement.temperature").single().run {
            // 98.6 °F is converted as (98.6 − 32) × 5 / 9 = 37.0 °C and stored under celsius,
            // while the unit channel keeps °F.
            assertEquals(37.0, real("celsius")!!, 0.001)
            assertEquals("°F", text("unit"))
            // The bound is 29 minutes rather than 30, which leaves room for the time the test
            // itself takes.
            assertTrue(timestampMs < System.currentTimeMillis() - 29 * 60_000)
        }
    }

    @Test
    fun badValuesAreRefusedAndCustomMeasurementIsLogged() {
        click("Measurement", "Glucose", "Save")
        assertShows("Value: enter a value")
        type("Value", "abc")
        click("Save")
        // abc is refused, and the next line checks that nothing was written.
        assertShows("is not a valid real value", substring = true)
        assertTrue(events("measurement.glucose").isEmpty())
        click("Add custom measurement")
        assertShows("New custom measurement")
        type("Name", "Peak flow")
        type("Unit (optional)", "L/min")
        // Integer makes the value an int channel, which is read below as intValue.
        click("Integer", "Create")
        type("Value (L/min)", "410")
        click("Save")
        assertShows("Logged Peak flow")
        // The name Peak flow becomes the custom.peak_flow event type.
        events("custom.peak_flow").single().run {
            assertEquals(410L, channels.single { it.channelPath == "value" }.intValue)
            assertEquals("L/min", text("unit"))
        }
        back()
        home("Measurement")
        // The custom measurement is still listed after leaving the screen and coming back.
        assertShows("Peak flow") // kept
    }

    @Test
    fun symptomIsLoggedWithSeverity() {
        click("Symptom log", "Log symptom")
        assertShows("Pick a symptom")
        click("Headache", "3")
        type("Notes", "after lunch")
        click("Log symptom")
        // Severity 3 is shown as 3/5 and stored with the label Moderate.
        assertShows("Logged: Headache (3/5)")
        events("symptom.headache").single().run {
            assertEquals(3.0, real("severity"))
            assertEquals("Moderate", text("severity_label"))
            assertEquals("after lunch", text("notes"))
        }
    }

    @Test
    fun painScoreIsLogged() {
        click("Measurement", "Pain score", "6")
        type("Location", "Lower back")
        click("Log pain score")
        // 6/10 is stored with the same Moderate label.
        assertShows("Logged pain 6/10 (Moderate)")
        events("measurement.pain").single().run {
            assertEquals(6.0, real("severity_nrs"))
            assertEquals("Lower back", text("location"))
            assertEquals("Moderate", text("severity_label"))
        }
    }

    @Test
    fun urineStripLogsChosenLabels() {
        click("Measurement", "Urine strip", "Log urine strip")
        assertShows("Pick at least one colour")
        click("14", "7.0", "Log urine strip")
        assertShows("Logged urine strip (2 selections)")
        events("measurement.urine_strip").single().run {
            // Comparing the whole map proves that only the two chosen labels are stored, each as
            // text.
            assertEquals(mapOf("glucose" to "14", "ph" to "7.0"), channels.associate { it.channelPath to it.textValue })
        }
    }

    @Test
    fun builtFormIsKeptListedAndLoggedFromMeasurement() {
        click("Form builder", "Save form")
        assertShows("Add at least one field with a label")
        type("Form name", "Evening check")
        type("Field 1 label", "Mood")
        click("Add field")
        type("Field 2 label", "Slept well")
        // Index 1 is the Bool choice of the second field. The first field keeps its default, which
        // is listed as Real.
        compose.onAllNodesWithText("Bool")[1].performClick()
        click("Save form")
        assertShows("Saved \"Evening check\" (2 fields)")
        dismissToast()
        home("Settings")
        click("Forms")
        assertShows("Mood (Real), Slept well (Bool)")
        back()
        back()
        home("Measurement")
        click("Evening check")
        type("Mood", "7")
        // A Bool field takes true or false as text and stores it as a bool channel.
        type("Slept well (true/false)", "true")
        click("Save")
        assertShows("Logged Evening check")
        dismissToast()
        // The form name Evening check gives the form.evening_check type, and the field labels give
        // the channel paths mood and slept_well.
        events("form.evening_check").single().run {
            assertEquals(7.0, real("mood"))
            assertEquals(true, channels.single { it.channelPath == "slept_well" }.boolValue)
        }
        back()
        home("Settings")
        click("Forms", "Delete")
        // Delete removes the only form, which leaves the empty message.
        assertShows("No saved forms. Build one with Form builder on Home.")
    }
}
