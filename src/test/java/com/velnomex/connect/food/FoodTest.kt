/*
 * Drives the food screens by their texts and checks the food.eaten events they store. eaten finds
 * events by their text "name" channel, and real reads a numeric channel. The tests cover logging a
 * default portion and a custom gram amount with its nutrients. They also cover search by part of a
 * name in any case, editing an event so it still lists once, refusing bad gram input, and the
 * Package default amount setting.
 */
package com.velnomex.connect.food

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.velnomex.connect.AppTest
import com.velnomex.connect.data.EventChannelInput
import com.velnomex.connect.data.OhdScalar
import com.velnomex.connect.data.OhdStorageHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import uniffi.ohd_storage.EventDto

/** J10-J13: Food list, food search, food detail and food settings. */
class FoodTest : AppTest() {
    /**
     * Matches on the name channel's text, so other foods' food.eaten events are left out.
     */
    private fun eaten(name: String) = events("food.eaten").filter { e -> e.channels.any { it.channelPath == "name" && it.textValue == name } }
    /**
     * Throws if the channel is missing or has no real value.
     */
    private fun EventDto.real(path: String) = channels.first { it.channelPath == path }.realValue!!
    /**
     * Replaces the field's whole text rather than adding to it.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextReplacement(text)

    @Test
    fun j10_foodListsWhatWasLoggedAndLogAgainPrefillsTheSearch() {
        click("Food", "Log new food", "Oatmeal", "Log")
        assertShows("Logged Oatmeal (40 g)")
        // The default Oatmeal portion logs 40 g and 148.8 kcal.
        assertShows("40 g · 148.8 kcal")
        // Log again returns to the search with the name filled in, so only Oatmeal matches.
        click("Log again")
        assertShows("Search food")
        assertTrue(shows("Oatmeal"))
        assertFalse(shows("Apple"))
    }

    @Test
    fun editedFoodShowsOnceInTheList() {
        // Writes the event directly, with name, grams and kcal channels.
        OhdStorageHolder.putEvent(
            "food.eaten",
            listOf("name" to OhdScalar.Text("Oatmeal"), "grams" to OhdScalar.Real(40.0), "kcal" to OhdScalar.Real(148.8))
                .map { (path, v) -> EventChannelInput(path, v) },
        )
        click("Recent events", "Food intake (Connect Android FoodDetail)")
        // After grams change to 50, the list still shows 148.8 kcal: the edit does not rescale
        // kcal.
        type("grams", "50")
        click("Save")
        assertShows("Event updated")
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        click("Food")
        assertShows("50 g · 148.8 kcal")
        // Only one Oatmeal row remains, so the edit replaced the event in the list rather than
        // adding one.
        assertEquals(1, compose.onAllNodesWithText("Oatmeal").fetchSemanticsNodes().size)
    }

    @Test
    fun j11_searchFindsFoodsAndOpensTheDetail() {
        click("Food", "Log new food")
        // Search matches part of a name and ignores case: "oat" finds Oatmeal and "APPL" finds
        // Apple.
        type("Food name", "oat")
        assertShows("Oatmeal")
        assertFalse(shows("Apple"))
        type("Food name", "APPL")
        assertShows("Apple")
        click("Apple")
        // Apple's detail shows its default portion of 150 g.
        assertShows("Portion (150 g)")
    }

    @Test
    fun j12_logsByPortionAndByCustomGramsWithScaledNutrients() {
        click("Food", "Log new food", "Oatmeal", "Log")
        val oat = eaten("Oatmeal").single()
        assertEquals(40.0, oat.real("grams"), 0.0)
        // kcal is compared with a tolerance, while grams must match exactly.
        assertEquals(148.8, oat.real("kcal"), 1e-9)
        compose.mainClock.advanceTimeBy(10_000) // lets the first snackbar, over the Log button, go
        click("Log new food", "Apple", "Custom amount")
        type("Grams", "150")
        click("Log")
        // 150 g of Apple stores 78 kcal, 21 g carbs, 0.3 g fat and 15 g sugar, each checked to
        // 1e-9.
        assertShows("150 g · 78 kcal")
        val apple = eaten("Apple").single()
        mapOf("grams" to 150.0, "kcal" to 78.0, "carbs_g" to 21.0, "fat_g" to 0.3, "sugar_g" to 15.0)
            .forEach { (path, v) -> assertEquals(path, v, apple.real(path), 1e-9) }
    }

    @Test
    fun customAmountThatIsEmptyZeroOrNotANumberIsRefused() {
        // Logging with nothing typed is refused, the same as "0" and "abc" below.
        click("Food", "Log new food", "Apple", "Custom amount", "Log")
        assertShows("Enter an amount in grams above zero")
        listOf("0", "abc").forEach {
            type("Grams", it)
            click("Log")
            assertShows("Enter an amount in grams above zero")
        }
        // None of the three tries wrote a food.eaten event for Apple.
        assertTrue(eaten("Apple").isEmpty())
    }

    @Test
    fun j13_defaultAmountSettingMakesFoodDetailLogThePackage() {
        // Home's LazyColumn has not composed "Settings" on Robolectric's small screen yet.
        compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText("Settings"))
        // Choosing Package makes the food detail log the package, so 500 g of Oatmeal is expected
        // below.
        click("Settings", "Food", "Package")
        // Two back presses leave the food settings and Settings screens to reach home.
        repeat(2) {
            compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
            compose.waitForIdle()
        }
        // Scrolls home's list again, since Food may not yet be composed there.
        compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText("Food"))
        click("Food", "Log new food", "Oatmeal", "Log")
        assertEquals(500.0, eaten("Oatmeal").single().real("grams"), 0.0)
    }
}
