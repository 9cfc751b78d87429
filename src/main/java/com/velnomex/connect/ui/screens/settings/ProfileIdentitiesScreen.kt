/*
 * Shows the identities linked to the profile and lets the user link another through
 * SignInStandIn.signIn. LinkedIdentityPrefs turns the list into and out of a JSON array string in
 * the "ohd_profile" shared preferences. The screen loads that list once into a snapshot state list
 * and renders it. After each successful sign-in it appends the new identity and writes the whole
 * list back. The label field and the error text are screen state: a success clears both, and a
 * failure sets the error.
 */
package com.velnomex.connect.ui.screens.settings

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velnomex.connect.BuildConfig
import com.velnomex.connect.data.LinkedIdentity
import com.velnomex.connect.stubs.SignInStandIn
import com.velnomex.connect.ui.components.OhdScaffold
import com.velnomex.connect.ui.components.formatTimestamp
import org.json.JSONArray
import org.json.JSONObject

/** Linked identities, kept in prefs as a JSON array. */
internal object LinkedIdentityPrefs {
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("ohd_profile", Context.MODE_PRIVATE)

    fun load(ctx: Context): List<LinkedIdentity> {
        // A missing key reads as "[]", so with nothing stored this returns an empty list. A stored
        // value that is not a JSON array makes JSONArray throw.
        val arr = JSONArray(prefs(ctx).getString("linked_identities", "[]"))
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // save writes an absent label as "", so optString with ifEmpty maps both a missing and
            // an empty label back to null. If provider, sub or at is missing, getString or getLong
            // throws.
            LinkedIdentity(o.getString("provider"), o.getString("sub"), o.optString("label").ifEmpty { null }, o.getLong("at"))
        }
    }

    fun save(ctx: Context, list: List<LinkedIdentity>) {
        val arr = JSONArray()
        list.forEach { id ->
            arr.put(JSONObject().put("provider", id.provider).put("sub", id.sub).put("label", id.displayLabel ?: "").put("at", id.linkedAtMs))
        }
        // The whole array is rewritten each time, never merged. apply() updates the in-memory
        // prefs at once and writes to disk in the background.
        prefs(ctx).edit().putString("linked_identities", arr.toString()).apply()
    }
}

/** Identities linked through OIDC sign-in; linking adds one and keeps it. */
@Composable
fun ProfileIdentitiesScreen(
    contentPadding: PaddingValues,
    onBack: () -> Unit,
) {
    val ctx = LocalContext.current
    // remember keeps this list across recompositions, so prefs are read only once each time the
    // screen enters composition. Later changes reach prefs only through the save call after a
    // link.
    val identities = remember { mutableStateListOf<LinkedIdentity>().apply { addAll(LinkedIdentityPrefs.load(ctx)) } }
    var label by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    OhdScaffold(title = "Linked identities", onBack = onBack, contentPadding = contentPadding) { inner ->
        LazyColumn(modifier = Modifier.padding(inner).padding(horizontal = 16.dp)) {
            // The empty hint is a compiled singleton (Function2 with Composer and change flags).
            if (identities.isEmpty()) item { ProfileIdentitiesScreenSingletons.emptyHint(currentComposer, 0) }
            // A copy of the state list is passed, so the items block sees one fixed list. Each row
            // is keyed by sub, so a row keeps its identity when items are added before it.
            items(identities.toList(), key = { it.sub }) { id ->
                ListItem(
                    headlineContent = { Text(id.displayLabel ?: id.sub) },
                    supportingContent = { Text("${id.provider} · linked ${formatTimestamp(id.linkedAtMs)}") },
                )
            }
            item {
                OutlinedTextField(
                    value = label,
                    onValueChange = { label = it },
                    label = { Text("Identity label") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                )
                Button(onClick = {
                    runCatching { SignInStandIn.signIn(BuildConfig.OHD_OIDC_CLIENT_ID, BuildConfig.OHD_OIDC_REDIRECT, label) }
                        .onSuccess { id ->
                            identities += id
                            // The full state list is saved after the append, so prefs hold exactly
                            // what the screen shows.
                            LinkedIdentityPrefs.save(ctx, identities)
                            label = ""
                            error = null
                        }
                        .onFailure { e -> error = "Sign-in failed: ${e.message}" }
                }, modifier = Modifier.padding(top = 8.dp)) { Text("Link identity") }
                // The error text appears only after a failed sign-in, and the next successful link
                // clears it.
                error?.let { Text(it) }
            }
        }
    }
}
