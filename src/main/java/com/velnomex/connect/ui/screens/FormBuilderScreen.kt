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
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.ChannelType
import com.velnomex.connect.data.FormField
import com.velnomex.connect.data.FormSpec
import com.velnomex.connect.data.LoggingStore
import com.velnomex.connect.ui.components.OhdScaffold

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FormBuilderScreen(
    onBack: () -> Unit,
    onSave: (FormSpec) -> Unit,
    contentPadding: PaddingValues,
) {
    val ctx = LocalContext.current
    var name by remember { mutableStateOf("") }
    val fields = remember { mutableStateListOf(FormField("", ChannelType.Real)) }
    var error by remember { mutableStateOf<String?>(null) }

    OhdScaffold(title = "Form builder", onBack = onBack, contentPadding = contentPadding) { inner ->
        Column(
            modifier = Modifier.padding(inner).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OutlinedTextField(name, { name = it }, label = { Text("Form name") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            fields.forEachIndexed { i, field ->
                OutlinedTextField(
                    value = field.label,
                    onValueChange = { fields[i] = field.copy(label = it) },
                    label = { Text("Field ${i + 1} label") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    ChannelType.entries.forEach { type ->
                        FilterChip(selected = field.type == type, onClick = { fields[i] = field.copy(type = type) }, label = { Text(type.name) })
                    }
                    if (fields.size > 1) TextButton(onClick = { fields.removeAt(i) }) { Text("Remove") }
                }
            }
            OutlinedButton(onClick = { fields += FormField("", ChannelType.Real) }) { Text("Add field") }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(onClick = {
                val kept = fields.map { it.copy(label = it.label.trim()) }.filter { it.label.isNotEmpty() }
                error = when {
                    kept.none { it.path.isNotEmpty() } -> "Add at least one field with a label"
                    // Each field becomes its own channel, so two labels may not share a path.
                    kept.map { it.path }.let { it.any(String::isEmpty) || it.toSet().size != it.size } -> "Each field needs its own label"
                    else -> null
                }
                if (error == null) {
                    val spec = FormSpec(name.trim().ifEmpty { "untitled form" }, kept)
                    LoggingStore.saveForm(ctx, spec)
                    onSave(spec)
                }
            }) { Text("Save form") }
        }
    }
}
