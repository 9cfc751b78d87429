package com.velnomex.connect.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.ActivityPrefs
import com.velnomex.connect.data.healthConnectTypes
import com.velnomex.connect.ui.components.OhdScaffold

/** The activity.* types the Health Connect sync imports, one switch each, and a way to Health Connect. */
@Composable
fun ActivitiesSettingsScreen(contentPadding: PaddingValues, onBack: () -> Unit, onHealthConnect: () -> Unit) {
    val ctx = LocalContext.current
    val types = healthConnectTypes.map { it.first }.filter { it.startsWith("activity.") }
    val on = remember { mutableStateMapOf<String, Boolean>().apply { types.forEach { put(it, ActivityPrefs.imports(ctx, it)) } } }
    OhdScaffold(title = "Activities", onBack = onBack, contentPadding = contentPadding) { inner ->
        Column(modifier = Modifier.padding(inner).padding(16.dp)) {
            Text("Imported from Health Connect", style = MaterialTheme.typography.titleMedium)
            types.forEach { type ->
                Row(
                    modifier = Modifier.fillMaxWidth().toggleable(value = on[type] == true, onValueChange = { checked ->
                        on[type] = checked
                        ActivityPrefs.setImports(ctx, type, checked)
                    }),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Import ${type.removePrefix("activity.")}", modifier = Modifier.weight(1f))
                    Switch(checked = on[type] == true, onCheckedChange = null)
                }
            }
            OutlinedButton(onClick = onHealthConnect, modifier = Modifier.padding(top = 16.dp)) { Text("Health Connect") }
        }
    }
}
