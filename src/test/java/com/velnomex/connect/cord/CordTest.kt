/*
 * Runs the Cord chat against a local model server from CordModelServer. One test sets the endpoint
 * and model on the settings screen and sees a tool result in the chat. The other calls runCordChat
 * directly and records each status value it sets. The server starts with each test instance and is
 * closed after each test.
 */
package com.velnomex.connect.cord

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.velnomex.connect.AppTest
import com.velnomex.connect.data.CordPrefs
import com.velnomex.connect.data.CordRunner
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.stubs.CordModelServer
import com.velnomex.connect.ui.screens.cord.ChatMessage
import com.velnomex.connect.ui.screens.cord.runCordChat
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CordTest : AppTest() {
    /**
     * A new server per test instance, closed by stop after the test.
     */
    private val server = CordModelServer.start()
    private val ctx get() = ApplicationProvider.getApplicationContext<android.content.Context>()

    @After
    fun stop() = server.close()

    private fun openSettings() = click("Settings", "Cord")

    @Test
    fun settingsAreKeptAndChatAnswersWithAToolResult() {
        OhdStorageHolder.putEvent("measurement.glucose", emptyList())
        // Two glucose events, so the count tool should answer 2.
        OhdStorageHolder.putEvent("measurement.glucose", emptyList())
        openSettings()
        compose.onNodeWithText("Endpoint URL").performTextInput(server.endpoint)
        // The Large option is saved as the model "cord-large".
        click("Large — Slower, more thorough", "Save")
        assertEquals(server.endpoint, CordPrefs.endpoint(ctx))
        assertEquals("cord-large", CordPrefs.model(ctx))
        click("Open chat", "Send")
        // Sending an empty message adds nothing to the chat.
        assertFalse(shows("You:", substring = true))
        compose.onNodeWithText("Message").performTextInput("Count my measurement.glucose events")
        click("Send")
        // The tool's JSON result appears in the assistant's answer.
        assertShows("{\"count\":2}", substring = true)
    }

    @Test
    fun toolRunsAreReportedAndFailuresShowAsErrors() = runBlocking {
        OhdStorageHolder.putEvent("measurement.glucose", emptyList())
        val statuses = mutableListOf<String?>()
        // A hand-made MutableState whose setter also appends each value, so every status set
        // during the run is kept.
        val toolStatus = object : MutableState<String?> {
            override var value: String? = null
                set(v) { field = v; statuses += v }
            override fun component1() = value
            override fun component2(): (String?) -> Unit = { value = it }
        }
        val messages = mutableStateListOf<ChatMessage>()
        CordPrefs.save(ctx, "local", server.endpoint, "", "cord-small")
        runCordChat(ctx, listOf(CordRunner.UiMessage("user", "count measurement.glucose")), messages, toolStatus, mutableStateOf(true))
        // While the tool runs, the status names it.
        assertTrue("Running count_events…" in statuses)
        // messages holds exactly one item, the assistant reply, which contains the count of 1.
        assertTrue((messages.single() as ChatMessage.Assistant).text.contains("\"count\":1"))

        // An endpoint on port 1 of localhost, which the test expects to fail, so the chat ends
        // with an Error message.
        CordPrefs.save(ctx, "local", "http://127.0.0.1:1/v1", "", "cord-small")
        runCordChat(ctx, listOf(CordRunner.UiMessage("user", "hello")), messages, toolStatus, mutableStateOf(true))
        assertTrue(messages.last() is ChatMessage.Error)
    }
}
