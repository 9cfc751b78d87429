/*
 * Logs one symptom event: the owner picks a symptom from the registry's "symptom" definitions, a
 * severity from 1 to 5 and optional notes. Log symptom then looks up the picked definition by
 * name, maps severity, its label and the notes onto the definition's channels, and writes them
 * with putEvent. On success it reports a display name and the severity through onLogged. Otherwise
 * it shows an error.
 */
package com.velnomex.connect.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.EventChannelInput
import com.velnomex.connect.data.MetricsRegistry
import com.velnomex.connect.data.OhdScalar
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.ui.components.OhdScaffold

/** Label of a symptom severity 1..5. */
internal fun symptomSeverityLabel(severity: Int): String =
    listOf("Very mild", "Mild", "Moderate", "Severe", "Very severe")[severity - 1]

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SymptomLogScreen(
    onBack: () -> Unit,
    onLogged: (String, Int) -> Unit,
    contentPadding: PaddingValues,
) {
    // Fixed once per entry into the screen. The chips below follow the registry's order.
    val symptoms = remember { MetricsRegistry.all.filter { it.namespace == "symptom" } }
    // Holds the definition's name, not the definition itself. It stays null until a chip is
    // tapped, and Log refuses to write while it is null.
    var name by remember { mutableStateOf<String?>(null) }
    // Starts at 3, "Moderate". Only the chips below change it, and they offer 1 to 5 only, so the
    // label lookup stays in range.
    var severity by remember { mutableIntStateOf(3) }
    var notes by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    OhdScaffold(title = "Symptom log", onBack = onBack, contentPadding = contentPadding) { inner ->
        Column(
            modifier = Modifier.padding(inner).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Symptom", style = MaterialTheme.typography.titleMedium)
            symptoms.forEach { def ->
                FilterChip(selected = def.name == name, onClick = { name = def.name }, label = { Text(def.description) })
            }
            // The label is read from the list by severity - 1, for example severity 4 shows
            // "Severe".
            Text("Severity: ${symptomSeverityLabel(severity)}", style = MaterialTheme.typography.titleMedium)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                (1..5).forEach { s -> FilterChip(selected = s == severity, onClick = { severity = s }, label = { Text("$s") }) }
            }
            // Stored as typed. Trimming happens only when the event is built.
            OutlinedTextField(notes, { notes = it }, label = { Text("Notes") }, modifier = Modifier.fillMaxWidth())
            // Shows the last failure or missing pick. A later successful log does not clear it.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Requires the picked definition to have channels named severity and severity_label,
            // plus notes when notes are given. The channel lookup uses first, which throws if a
            // name is absent. For example, severity 4 with notes " dizzy " writes 4.0, "Severe"
            // and "dizzy".
            Button(onClick = {
                val def = name?.let { MetricsRegistry.bySymptomName(it) }
                if (def == null) {
                    // Nothing is written until a symptom is picked.
                    error = "Pick a symptom"
                    return@Button
                }
                val path = { ch: String -> def.channels.first { it.name == ch }.path }
                val channels = listOfNotNull(
                    EventChannelInput(path("severity"), OhdScalar.Real(severity.toDouble())),
                    EventChannelInput(path("severity_label"), OhdScalar.Text(symptomSeverityLabel(severity))),
                    notes.trim().takeIf { it.isNotEmpty() }?.let { EventChannelInput(path("notes"), OhdScalar.Text(it)) },
                )
                runCatching { OhdStorageHolder.putEvent(def.eventType, channels) }
                    // "Other" is named by its notes; a blank text makes the route say "Symptom n/5".
                    .onSuccess { onLogged(if (def.name == "other") notes.trim() else def.description, severity) }
                    .onFailure { error = "Could not log: ${it.message}" }
            }) { Text("Log symptom") }
        }
    }
}
