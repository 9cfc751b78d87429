/*
 * Keeps the user's on-hand medications in shared preferences and lets them log a dose of one or
 * remove it. MedicationPrefs stores the whole list as a single JSON array string and always reads
 * and writes it in full. parseMedications turns that string, and also the library asset, into
 * entries. MedicationScreen copies the stored list into a snapshot state list when first composed
 * and renders it. Remove edits that list and writes it back. Take calls logTaken, which looks up
 * the channel paths of the medication.taken event type and writes one event through
 * OhdStorageHolder.
 */
package com.velnomex.connect.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.EventChannelInput
import com.velnomex.connect.data.MetricsRegistry
import com.velnomex.connect.data.OhdScalar
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.ui.components.DisplayRowItem
import com.velnomex.connect.ui.components.OhdScaffold
import com.velnomex.connect.ui.icons.visualFor
import org.json.JSONArray
import org.json.JSONObject

/** The on-hand medications (name, dose, unit), kept in prefs as a JSON array. */
internal object MedicationPrefs {
    /**
     * The preferences file is private to the app, and every member here goes through it.
     */
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("ohd_medication", Context.MODE_PRIVATE)

    /**
     * When nothing is stored yet, the fallback "[]" gives an empty list instead of an error.
     */
    fun onHand(ctx: Context): List<MedicationLibraryEntry> =
        parseMedications(prefs(ctx).getString("on_hand", null) ?: "[]")

    /**
     * The array replaces the whole "on_hand" value. Its keys match what parseMedications reads, so
     * a saved list reads back unchanged. apply() schedules the disk write asynchronously and
     * returns at once.
     */
    fun save(ctx: Context, meds: List<MedicationLibraryEntry>) {
        val arr = JSONArray()
        meds.forEach { arr.put(JSONObject().put("name", it.name).put("dose", it.dose).put("unit", it.unit)) }
        prefs(ctx).edit().putString("on_hand", arr.toString()).apply()
    }

    /**
     * This is a read, append and rewrite with no duplicate check, so adding the same entry twice
     * stores two copies.
     */
    fun add(ctx: Context, med: MedicationLibraryEntry) = save(ctx, onHand(ctx) + med)
}

/**
 * Input must be a JSON array of objects, each holding name, dose and unit. A missing key or
 * non-array input throws JSONException; no defaults are filled in.
 */
internal fun parseMedications(json: String): List<MedicationLibraryEntry> {
    val arr = JSONArray(json)
    return List(arr.length()) { i ->
        arr.getJSONObject(i).let { MedicationLibraryEntry(it.getString("name"), it.getDouble("dose"), it.getString("unit")) }
    }
}

/** Logs one dose of [med] as medication.taken with the registry's channel paths. */
private fun logTaken(med: MedicationLibraryEntry) {
    // The registry must define medication.taken with channels named name, dose and unit. Otherwise
    // `!!` or getValue throws, and MedicationScreen's runCatching reports that as a toast.
    val paths = MetricsRegistry.byEventType("medication.taken")!!.channels.associate { it.name to it.path }
    OhdStorageHolder.putEvent(
        "medication.taken",
        listOf(
            EventChannelInput(paths.getValue("name"), OhdScalar.Text(med.name)),
            EventChannelInput(paths.getValue("dose"), OhdScalar.Real(med.dose)),
            EventChannelInput(paths.getValue("unit"), OhdScalar.Text(med.unit)),
        ),
    )
}

@Composable
fun MedicationScreen(
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    onOpenLibrary: () -> Unit,
    onLogged: (String) -> Unit,
    toast: (String) -> Unit,
) {
    // The same context is used to load the list and later to save it.
    val ctx = LocalContext.current
    // The stored list is read only when the screen first enters composition. Holding it in a state
    // list makes a removal recompose the rows at once.
    val onHand = remember { mutableStateListOf<MedicationLibraryEntry>().apply { addAll(MedicationPrefs.onHand(ctx)) } }
    OhdScaffold(title = "Medication", onBack = onBack, contentPadding = contentPadding) { inner ->
        LazyColumn(modifier = Modifier.padding(inner).padding(horizontal = 16.dp)) {
            item { Button(onClick = onOpenLibrary, modifier = Modifier.fillMaxWidth()) { Text("Medication library") } }
            item { Text("On hand", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 12.dp)) }
            // The hint appears only while the list is empty, above where the rows would be.
            if (onHand.isEmpty()) item { Text("Nothing on hand yet. Add some from the medication library.") }
            // items receives a copy of the list, while reading the state list still ties this
            // block to later changes.
            items(onHand.toList()) { med ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.weight(1f)) {
                        DisplayRowItem(
                            row = DisplayRow(med.name, "${formatQuantity(med.dose)} ${med.unit}", ""),
                            visual = visualFor("medication.taken"),
                        )
                    }
                    // Any exception from logTaken, including a missing registry definition,
                    // becomes a toast instead of a crash. On success only the medication name is
                    // reported back.
                    TextButton(onClick = {
                        runCatching { logTaken(med) }
                            .onSuccess { onLogged(med.name) }
                            .onFailure { toast("Could not log ${med.name}: ${it.message}") }
                    }) { Text("Take") }
                    // remove drops the first element equal to med. With data-class equality, only
                    // one of two identical copies goes. The shortened list is then written back
                    // whole.
                    TextButton(onClick = {
                        onHand.remove(med)
                        MedicationPrefs.save(ctx, onHand)
                        toast("Removed ${med.name}")
                    }) { Text("Remove") }
                }
            }
        }
    }
}
