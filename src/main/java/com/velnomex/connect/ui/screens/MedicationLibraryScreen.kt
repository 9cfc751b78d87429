/*
 * Shows a searchable list of medications read from an asset JSON file and lets the user put one on
 * hand with an edited dose and unit. The screen parses the asset once with parseMedications,
 * filters it against the search text on each recomposition, and opens AddOnHandDialog for the
 * entry whose Add button was tapped. The dialog checks the typed dose and unit and hands back a
 * copy of the entry. The screen then closes the dialog, appends the copy through MedicationPrefs
 * and reports it through onAdded. The nullable `adding` state is the only link between list and
 * dialog: while it is non-null the dialog is shown.
 */
package com.velnomex.connect.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.velnomex.connect.ui.components.DisplayRowItem
import com.velnomex.connect.ui.components.OhdScaffold
import com.velnomex.connect.ui.icons.visualFor
import com.velnomex.connect.ui.screens._shared.addOnHandDialogTitle

/** A medication with its common dose and unit; the on-hand list keeps the dose and unit chosen. */
data class MedicationLibraryEntry(
    val name: String,
    val dose: Double,
    val unit: String,
)

/** The shipped medication list (assets/medication_library.json), searchable; "Add" puts one on hand. */
@Composable
fun MedicationLibraryScreen(
    onBack: () -> Unit,
    onAdded: (MedicationLibraryEntry) -> Unit,
    contentPadding: PaddingValues,
) {
    /**
     * The context serves both the asset read below and the later MedicationPrefs.add call.
     */
    val ctx = LocalContext.current
    /**
     * With no keys, remember reads and parses the asset only when the screen first enters
     * composition. A missing file or malformed JSON throws during composition, because nothing
     * here catches it.
     */
    val library = remember {
        parseMedications(ctx.assets.open("medication_library.json").bufferedReader().use { it.readText() })
    }
    /**
     * The query is kept by rememberSaveable and survives configuration changes. `adding` uses
     * plain remember, so an open dialog is not restored after recreation.
     */
    var query by rememberSaveable { mutableStateOf("") }
    var adding by remember { mutableStateOf<MedicationLibraryEntry?>(null) }
    OhdScaffold(title = "Medication library", onBack = onBack, contentPadding = contentPadding) { inner ->
        LazyColumn(modifier = Modifier.padding(inner).padding(horizontal = 16.dp)) {
            // The search field is the first lazy item, so it scrolls away together with the
            // results.
            item {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    label = { Text("Search medication") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // The query is trimmed and matched as a case-insensitive substring of the name. For
            // example " asp " matches "Aspirin". A blank query matches every entry, because any
            // string contains "".
            items(library.filter { it.name.contains(query.trim(), ignoreCase = true) }) { entry ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The weight gives the row text all width left over after the Add button.
                    Box(modifier = Modifier.weight(1f)) {
                        DisplayRowItem(
                            row = DisplayRow(entry.name, "Common dose ${formatQuantity(entry.dose)} ${entry.unit}", ""),
                            visual = visualFor("medication.taken"),
                        )
                    }
                    // Setting `adding` to this entry makes the dialog below appear on the next
                    // recomposition.
                    TextButton(onClick = { adding = entry }) { Text("Add") }
                }
            }
        }
    }
    /**
     * `adding` is cleared first so the dialog closes. The entry is then saved and only afterwards
     * passed to onAdded, so a caller reading MedicationPrefs inside onAdded already sees it.
     */
    adding?.let { entry ->
        AddOnHandDialog(
            entry = entry,
            onDismiss = { adding = null },
            onConfirm = { med ->
                adding = null
                MedicationPrefs.add(ctx, med)
                onAdded(med)
            },
        )
    }
}

/** Asks the dose and unit for [entry]; a dose that is not a number above zero or a blank unit is refused. */
@Composable
private fun AddOnHandDialog(
    entry: MedicationLibraryEntry,
    onDismiss: () -> Unit,
    onConfirm: (MedicationLibraryEntry) -> Unit,
) {
    // The fields start from the library's common dose, formatted by formatQuantity, and its unit.
    // The user edits copies of these values, and the entry itself stays unchanged.
    var dose by remember { mutableStateOf(formatQuantity(entry.dose)) }
    var unit by remember { mutableStateOf(entry.unit) }
    // Any edit to either field clears the message, so a stale error never sits beside changed
    // input.
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = addOnHandDialogTitle,
        text = {
            Column {
                Text(entry.name)
                // The decimal keyboard is only an input hint. Whatever text is entered is still
                // parsed when Save is pressed.
                OutlinedTextField(
                    value = dose,
                    onValueChange = { dose = it; error = null },
                    label = { Text("Dose") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
                OutlinedTextField(
                    value = unit,
                    onValueChange = { unit = it; error = null },
                    label = { Text("Unit") },
                    singleLine = true,
                )
                // The validation message appears under the fields only after a failed Save.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val d = dose.trim().replace(',', '.').toDoubleOrNull()?.takeIf { it > 0 && it.isFinite() }
                when {
                    // d is null when the trimmed text, with a comma turned into a dot, is not a
                    // number, is zero or below, or is infinite or NaN. For example, "2,5" becomes
                    // 2.5, while "0", "-1" and "abc" end up here.
                    d == null -> error = "Enter a dose above zero"
                    // The unit is checked only after the dose is valid, so the dose message wins
                    // when both are wrong. On success the copy keeps the library name and stores
                    // the unit trimmed.
                    unit.isBlank() -> error = "Enter a unit"
                    else -> onConfirm(entry.copy(dose = d, unit = unit.trim()))
                }
            }) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
