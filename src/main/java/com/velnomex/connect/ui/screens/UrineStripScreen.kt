/*
 * Records a urine dipstick reading: for each analyte the owner taps the colour pad that matches
 * the strip, and the pad's value label is what gets stored. Picks live in a state map from analyte
 * to pad index, where null means not read. Tapping the chosen pad again sets it back to null. Log
 * urine strip builds one text channel per read analyte under the measurement.urine_strip
 * definition, writes them with putEvent, and passes the whole pick map to onLogged.
 */
package com.velnomex.connect.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.EventChannelInput
import com.velnomex.connect.data.MetricsRegistry
import com.velnomex.connect.data.OhdScalar
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.ui.components.OhdScaffold
import com.velnomex.connect.ui.theme.OhdColors

/** The analytes of the urine strip; each is stored under the channel of its lowercase name. */
internal enum class UrineAnalyte { Glucose, Ph, Protein, Leukocytes }

/** Reference pads of a common dipstick chart, lowest value first. */
internal val urineAnalyteSpecs = listOf(
    AnalyteSpec(
        analyte = UrineAnalyte.Glucose,
        name = "Glucose (mmol/L)",
        swatches = listOf(Color(0xFF7FC8C0), Color(0xFF8CC58A), Color(0xFF9BB85A), Color(0xFF9C8F3C), Color(0xFF8A6A30), Color(0xFF6E4A26)),
        defaultIndex = null,
        valueLabels = listOf("Neg", "5.5", "14", "28", "55", "≥111"),
        healthyValueIndex = 0,
    ),
    AnalyteSpec(
        analyte = UrineAnalyte.Ph,
        name = "pH",
        swatches = listOf(Color(0xFFE98A3A), Color(0xFFE9B23A), Color(0xFFC8C44A), Color(0xFF9CC250), Color(0xFF5FA866), Color(0xFF3E8F80), Color(0xFF2F6F8F)),
        captionLow = "Acidic",
        captionHigh = "Alkaline",
        defaultIndex = null,
        valueLabels = listOf("5.0", "6.0", "6.5", "7.0", "7.5", "8.0", "8.5"),
    ),
    AnalyteSpec(
        analyte = UrineAnalyte.Protein,
        name = "Protein (mg/dL)",
        swatches = listOf(Color(0xFFE6E27A), Color(0xFFD2DC78), Color(0xFFB4D07C), Color(0xFF8FC088), Color(0xFF6AAE94), Color(0xFF4C9C9A)),
        defaultIndex = null,
        valueLabels = listOf("Negative", "Trace", "30", "100", "300", "≥2000"),
        healthyValueIndex = 0,
    ),
    AnalyteSpec(
        analyte = UrineAnalyte.Leukocytes,
        name = "Leukocytes (cells/µL)",
        swatches = listOf(Color(0xFFF1EAD2), Color(0xFFDCC9C8), Color(0xFFC4A5BC), Color(0xFFA27CA8), Color(0xFF7E5890)),
        defaultIndex = null,
        valueLabels = listOf("None", "15", "70", "125", "500"),
        healthyValueIndex = 0,
    ),
)

/**
 * Reads and writes only urineAnalyteSpecs and its own state, so a spec must have a value label for
 * every swatch index.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun UrineStripScreen(
    onBack: () -> Unit,
    onLogged: (Map<UrineAnalyte, Int?>) -> Unit,
    contentPadding: PaddingValues,
) {
    // Every analyte gets a key, with its defaultIndex as the value. All defaults are null, so no
    // pad starts chosen, and onLogged receives every analyte, with null for those left unread.
    val picks = remember { mutableStateMapOf<UrineAnalyte, Int?>().apply { urineAnalyteSpecs.forEach { put(it.analyte, it.defaultIndex) } } }
    var error by remember { mutableStateOf<String?>(null) }

    OhdScaffold(title = "Urine strip", onBack = onBack, contentPadding = contentPadding) { inner ->
        Column(
            modifier = Modifier.padding(inner).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The order of the specs sets both the screen order and the order of the channels that
            // are written.
            urineAnalyteSpecs.forEach { spec ->
                Text(spec.name, style = MaterialTheme.typography.titleMedium)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The swatch index doubles as the index into valueLabels. The counts match for
                    // every spec: 6, 7, 6 and 5.
                    spec.swatches.forEachIndexed { i, colour ->
                        val chosen = picks[spec.analyte] == i
                        // Tapping the chosen pad again clears the analyte.
                        Column(
                            modifier = Modifier.clickable { picks[spec.analyte] = if (chosen) null else i },
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The chosen pad gets a 3 dp Ink border and the others a 1 dp Line
                            // border, so the choice stays visible against any swatch colour.
                            Box(
                                Modifier.size(34.dp).background(colour)
                                    .border(if (chosen) 3.dp else 1.dp, if (chosen) OhdColors.Ink else OhdColors.Line),
                            )
                            // Shows the value that will be stored for this pad, for example
                            // Glucose pad 2 shows "14".
                            Text(spec.valueLabels[i], style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
                // Only pH sets the low and high captions, giving "← Acidic   Alkaline →". pH has
                // no healthy index, so it gets no Normal hint. The other three analytes show only
                // "Normal:" with their first label, for example "Normal: Neg".
                val captions = listOfNotNull(spec.captionLow?.let { "← $it" }, spec.captionHigh?.let { "$it →" })
                // Null when the spec has no healthyValueIndex. When both captions and the hint are
                // absent, the whole caption line is skipped.
                val healthy = spec.healthyValueIndex?.let { "Normal: ${spec.valueLabels[it]}" }
                (captions + listOfNotNull(healthy)).takeIf { it.isNotEmpty() }?.let {
                    Text(it.joinToString("   "), style = MaterialTheme.typography.bodySmall, color = OhdColors.Muted)
                }
            }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Requires the registry to define measurement.urine_strip with one channel per
            // analyte, named by the lowercase enum name, for example Ph → "ph" and Leukocytes →
            // "leukocytes". Analytes left at null add no channel.
            Button(onClick = {
                val def = MetricsRegistry.byEventType("measurement.urine_strip")!!
                val channels = urineAnalyteSpecs.mapNotNull { spec ->
                    picks[spec.analyte]?.let { i ->
                        val path = def.channels.first { it.name == spec.analyte.name.lowercase() }.path
                        // Stores the label text, not a number, so "Trace" or "≥111" is saved
                        // exactly as shown.
                        EventChannelInput(path, OhdScalar.Text(spec.valueLabels[i]))
                    }
                }
                if (channels.isEmpty()) {
                    // Nothing is written when no analyte has a pick.
                    error = "Pick at least one colour"
                    return@Button
                }
                runCatching { OhdStorageHolder.putEvent(def.eventType, channels) }
                    .onSuccess { onLogged(picks.toMap()) }
                    .onFailure { error = "Could not log: ${it.message}" }
            }) { Text("Log urine strip") }
        }
    }
}
