/*
 * Records a pain score. The user picks a whole number from 0 to 10 on chips, may type a location,
 * and saves it as one measurement.pain event. painLabel turns the score into a word that is shown
 * in the heading and also stored as the severity label. Save first requires a picked score, then
 * finds the channel paths in MetricsRegistry, builds the channel inputs and calls putEvent.
 * Success shows a toast and calls onSave; failure shows the message on screen.
 */
package com.velnomex.connect.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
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

/** Label of a numeric rating scale (NRS) score 0..10. */
internal fun painLabel(nrs: Int): String = when (nrs) {
    // The bands are 0, 1 to 3, and 4 to 6. Everything else is "Severe", including values above 10
    // or below 0. For example, 5 gives "Moderate" and 7 gives "Severe".
    0 -> "No pain"
    in 1..3 -> "Mild"
    in 4..6 -> "Moderate"
    else -> "Severe"
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PainScoreScreen(
    onBack: () -> Unit,
    onSave: () -> Unit,
    onToast: (String) -> Unit,
    contentPadding: PaddingValues,
) {
    // null means no chip has been picked yet, which is what blocks saving.
    var score by remember { mutableStateOf<Int?>(null) }
    var location by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    OhdScaffold(title = "Pain score", onBack = onBack, contentPadding = contentPadding) { inner ->
        Column(modifier = Modifier.padding(inner).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The label is appended once a score is chosen; for example, 2 gives "...: Mild".
            Text(
                "Pain (0 = none, 10 = worst)" + (score?.let { ": ${painLabel(it)}" } ?: ""),
                style = MaterialTheme.typography.titleMedium,
            )
            // There are eleven chips, 0 through 10, and only the one equal to the current score is
            // shown selected.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                (0..10).forEach { n -> FilterChip(selected = n == score, onClick = { score = n }, label = { Text("$n") }) }
            }
            // The location is stored trimmed, and only when it is non-empty after trimming.
            OutlinedTextField(location, { location = it }, label = { Text("Location") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // listOfNotNull drops the location channel when the location is blank, so the event
            // carries two or three channels. The score is stored as a real number, so 4 becomes
            // 4.0.
            Button(onClick = {
                val nrs = score
                if (nrs == null) {
                    // The message stays visible until another Save press or a successful log.
                    error = "Pick a score from 0 to 10"
                    // The labelled return leaves only this click handler, so nothing is written.
                    return@Button
                }
                val def = MetricsRegistry.byEventType("measurement.pain")!!
                val path = { ch: String -> def.channels.first { it.name == ch }.path }
                val channels = listOfNotNull(
                    location.trim().takeIf { it.isNotEmpty() }?.let { EventChannelInput(path("location"), OhdScalar.Text(it)) },
                    EventChannelInput(path("severity_nrs"), OhdScalar.Real(nrs.toDouble())),
                    EventChannelInput(path("severity_label"), OhdScalar.Text(painLabel(nrs))),
                )
                runCatching { OhdStorageHolder.putEvent(def.eventType, channels) }
                    .onSuccess {
                        // For example, a score of 8 gives the toast "Logged pain 8/10 (Severe)".
                        // onSave runs after the toast.
                        onToast("Logged pain $nrs/10 (${painLabel(nrs)})")
                        onSave()
                    }
                    .onFailure { error = "Could not log: ${it.message}" }
            }) { Text("Log pain score") }
        }
    }
}
