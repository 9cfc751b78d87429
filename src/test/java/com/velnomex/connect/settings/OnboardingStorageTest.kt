/*
 * Starts the app with onboarding not yet done and picks Self-hosted among the four storage
 * choices. It then checks both the value kept in StoragePrefs and the selected option on the
 * Storage settings screen.
 */
package com.velnomex.connect.settings

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.test.core.app.ApplicationProvider
import com.velnomex.connect.AppTest
import com.velnomex.connect.data.StoragePrefs
import com.velnomex.connect.ui.screens._shared.StorageOption
import org.junit.Assert.assertEquals
import org.junit.Test

/** J33: a first run shows onboarding; the choice is kept and shown in storage settings. */
class OnboardingStorageTest : AppTest(onboarded = false) {
    @Test
    fun choiceIsKeptAndShownInStorageSettings() {
        listOf("On this phone", "OHD Cloud", "Self-hosted", "Provider-hosted").forEach { assertShows(it) }
        click("Self-hosted", "Continue")
        assertEquals(StorageOption.SelfHosted, StoragePrefs.option(ApplicationProvider.getApplicationContext()))
        click("Settings", "Storage")
        // Self-hosted must be present and also selected.
        compose.onNode(hasText("Self-hosted") and isSelected()).assertExists()
    }
}
