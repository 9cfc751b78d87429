/*
 * Checks the Access screens: the recovery code against the store key, the plan against
 * BillingStandIn's private paid flag, and the linked identities against LinkedIdentityPrefs.
 */
package com.velnomex.connect.settings

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.velnomex.connect.AppTest
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.stubs.BillingStandIn
import com.velnomex.connect.ui.screens.settings.LinkedIdentityPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** J31: recovery code, plan and linked identities, reached through Settings > Access. */
class ProfileTest : AppTest() {
    private fun setPaid(paid: Boolean) =
        BillingStandIn::class.java.getDeclaredField("paid").apply { isAccessible = true }.setBoolean(BillingStandIn, paid)

    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun recoveryCodeIsTheStoreKeyInGroups() {
        click("Settings", "Access", "Recovery code")
        // The store key in hex, 64 characters long, shown on screen as 16 space-separated groups
        // of four.
        val key = OhdStorageHolder.keyHex(ctx)
        assertEquals(64, key.length)
        assertShows(key.chunked(4).joinToString(" "))
        click("Copy")
        val clip = ctx.getSystemService(ClipboardManager::class.java)!!.primaryClip
        // The copied text holds the key without the group spaces.
        assertEquals(key, clip?.getItemAt(0)?.text.toString())
        click("I saved it")
        assertShows("Recovery code")
    }

    @Test
    fun planIsFreeAndUpgradeIsAnsweredUnpaid() {
        click("Settings", "Access", "Plan")
        assertShows("Plan: Free")
        click("Upgrade")
        // While paid is false, the purchase is answered as not done and the plan stays Free.
        assertShows("Purchase not completed")
        assertShows("Plan: Free")
    }

    @Test
    fun paidPlanSetByTestShowsPaid() {
        setPaid(true)
        try {
            click("Settings", "Access", "Plan")
            assertShows("Plan: Paid")
            assertFalse(shows("Upgrade"))
        } finally {
            // Runs even when an assertion fails, so later tests see the Free plan.
            setPaid(false)
        }
    }

    @Test
    fun linkingTwoIdentitiesListsBoth() {
        click("Settings", "Access", "Linked identities")
        assertShows("No identities linked yet.")
        listOf("Work account", "Clinic portal").forEach { label ->
            compose.onNodeWithText("Identity label").performTextInput(label)
            click("Link identity")
        }
        assertShows("Work account")
        assertShows("Clinic portal")
        assertFalse(shows("No identities linked yet."))
        val kept = LinkedIdentityPrefs.load(ctx)
        // The identities are kept in the order they were linked, each with the ohd-oidc provider.
        assertEquals(listOf("Work account", "Clinic portal"), kept.map { it.displayLabel })
        assertEquals(setOf("ohd-oidc"), kept.map { it.provider }.toSet())
    }
}
