/*
 * Builds the edit-event destination: it reads the "ulid" argument, URL-decodes it, looks the event
 * up once per decoded ULID and hands the result to EditEventScreen. Back pops the stack, and save
 * and error messages go to the same toast callback.
 */
package com.velnomex.connect.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velnomex.connect.ui.screens.EditEventScreen
import com.velnomex.connect.ui.screens.findEventByUlid
import java.net.URLDecoder

/** Edit Event — looks up the event by its URL-encoded ULID argument and opens the editor. */
internal class OhdNavHostEditEventRoute(
    private val contentPadding: PaddingValues,
    private val navController: NavHostController,
    private val toast: (String) -> Unit,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // A missing bundle or missing argument becomes an empty string rather than null.
        val rawUlid = entry.arguments?.getString("ulid") ?: ""
        // A malformed percent escape makes decode throw, so the raw text is used instead.
        val ulid = runCatching { URLDecoder.decode(rawUlid, "UTF-8") }.getOrDefault(rawUlid)
        // Keyed on ulid, so recompositions reuse the lookup until the argument changes.
        val original = remember(ulid) { findEventByUlid(ulid) }
        EditEventScreen(
            original = original,
            contentPadding = contentPadding,
            onBack = { navController.popBackStack() },
            onSaved = { toast(it) },
            onError = { toast(it) },
        )
    }
}
