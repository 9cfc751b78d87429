/*
 * Base for the app's Robolectric UI tests. Its rule chain first stores the OnDevice storage
 * option, unless onboarded is false, and only then lets the compose rule start MainActivity.
 * Subclasses drive the screens by their visible texts with click, shows and assertShows. They
 * check what the UI wrote by reading the store directly through events.
 */
package com.velnomex.connect

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.data.StoragePrefs
import com.velnomex.connect.ui.screens._shared.StorageOption
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uniffi.ohd_storage.EventDto
import uniffi.ohd_storage.EventFilterDto

/** Starts the app past onboarding (a storage option already chosen) and drives it by its texts. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest(private val onboarded: Boolean = true) {
    /**
     * Not annotated as a rule itself; it runs only as the inner part of rules, after the prefs
     * step.
     */
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            if (onboarded) StoragePrefs.setOption(ApplicationProvider.getApplicationContext(), StorageOption.OnDevice)
        }
    }).around(compose)

    /** Clicks each text in turn, scrolling to it first when it sits in a list. */
    fun click(vararg texts: String) = texts.forEach { t ->
        if (!shows(t)) runCatching { compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(t)) }
        // When a text appears more than once, the first match is the one clicked.
        val node = compose.onAllNodesWithText(t)[0]
        // performScrollTo fails for nodes outside a scrollable parent, so its failure is ignored.
        runCatching { node.performScrollTo() }
        node.performClick()
        // Waits for recomposition so the next text is looked up on the updated screen.
        compose.waitForIdle()
    }

    /**
     * Checks the current tree once, without waiting. With substring set, a match on part of a text
     * counts.
     */
    fun shows(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

    fun assertShows(text: String, substring: Boolean = false) {
        // Polls for up to 5 seconds and fails the test if the text never appears.
        compose.waitUntil(5_000) { shows(text, substring) }
        compose.onAllNodesWithText(text, substring = substring)[0]
    }

    /** The store's live events of [types] (all when empty), newest first. */
    fun events(vararg types: String): List<EventDto> = OhdStorageHolder.storage.queryEvents(
        EventFilterDto(null, null, types.toList(), emptyList(), false, null, null, emptyList()),
    )
}
