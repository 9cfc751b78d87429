/*
 * Edits the emergency access configuration in memory and writes it to the store only when Save is
 * pressed. The config is read once into remembered state, and switches, choice chips and the
 * trust-root list replace it through copies. Numeric and list settings are edited as separate text
 * fields and folded into the config only on Save, after validation. The trust-root list is built
 * by TrustRootsContent, which shares the showAddRoot flag with the add-root dialog drawn at the
 * end of this screen.
 */
package com.velnomex.connect.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.EmergencyConfig
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.data.TrustRoot

/**
 * A labelled row of chips; a chip shows as selected only when its text equals selected exactly.
 */
@Composable
private fun Choice(label: String, options: List<String>, selected: String, onSelect: (String) -> Unit) {
    Text(label, modifier = Modifier.padding(top = 8.dp))
    Row {
        options.forEach { o ->
            FilterChip(selected = o == selected, onClick = { onSelect(o) }, label = { Text(o) }, modifier = Modifier.padding(end = 8.dp))
        }
    }
}

/** Emergency access settings read from and saved to the store; trust roots edited through [TrustRootsContent]. */
@Composable
fun EmergencySettingsScreen(innerPadding: PaddingValues, toast: (String) -> Unit) {
    val store = OhdStorageHolder.storage
    var config by remember { mutableStateOf(EmergencyConfig.fromDto(store.getEmergencyConfig())) }
    // Numbers and lists are edited as text and checked on save.
    var timeout by remember { mutableStateOf(config.approvalTimeoutSeconds.toString()) }
    var history by remember { mutableStateOf(config.historyWindowHours.toString()) }
    var classes by remember { mutableStateOf(config.sensitivityClassesAllowed.joinToString(", ")) }
    var channels by remember { mutableStateOf(config.channelPathsAllowed.joinToString(", ")) }
    val showAddRoot = remember { mutableStateOf(false) }
    // TrustRootsContent returns a composable that is invoked at roots() below. Its update callback
    // applies a function to the current config, and the shared showAddRoot flag lets the list open
    // the add dialog. The list is disabled while emergency access is off.
    val roots = TrustRootsContent(config, disabled = !config.enabled, update = { f -> config = f(config) }, showAddRoot = showAddRoot)
    Column(
        modifier = Modifier
            .padding(innerPadding)
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        // Toggles change only the in-memory config; nothing reaches the store until Save.
        SwitchRow("Emergency access", config.enabled, { config = config.copy(enabled = it) })
        SwitchRow("Bluetooth beacon", config.bluetoothBeacon, { config = config.copy(bluetoothBeacon = it) })
        SwitchRow("Share location", config.shareLocation, { config = config.copy(shareLocation = it) })
        SwitchRow("Bystander proxy", config.bystanderProxyEnabled, { config = config.copy(bystanderProxyEnabled = it) })
        OutlinedTextField(timeout, { timeout = it }, label = { Text("Approval timeout (seconds)") }, modifier = Modifier.fillMaxWidth())
        Choice("On timeout", listOf("allow", "refuse"), config.defaultActionOnTimeout) {
            config = config.copy(defaultActionOnTimeout = it)
        }
        Choice("Lock screen shows", listOf("basic_only", "full"), config.lockScreenVisibility) {
            config = config.copy(lockScreenVisibility = it)
        }
        OutlinedTextField(history, { history = it }, label = { Text("History window (hours)") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(classes, { classes = it }, label = { Text("Sensitivity classes shared") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(channels, { channels = it }, label = { Text("Channels shared") }, modifier = Modifier.fillMaxWidth())
        Text("Trust roots", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 12.dp))
        roots()
        Button(
            onClick = {
                val t = timeout.trim().toIntOrNull()?.takeIf { it > 0 }
                val h = history.trim().toIntOrNull()?.takeIf { it >= 0 }
                if (t == null || h == null) {
                    toast("Timeout and history window must be whole numbers")
                    return@Button
                }
                val saved = config.copy(
                    approvalTimeoutSeconds = t,
                    historyWindowHours = h,
                    sensitivityClassesAllowed = splitList(classes),
                    channelPathsAllowed = splitList(channels),
                )
                runCatching { store.setEmergencyConfig(saved.toDto()) }
                    .onSuccess {
                        // The in-memory config is replaced only after the store accepts the write;
                        // on failure the edits stay on screen.
                        config = saved
                        toast("Emergency settings saved")
                    }
                    .onFailure { toast(it.message ?: "Could not save") }
            },
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        ) { Text("Save") }
    }
    if (showAddRoot.value) {
        // These fields are remembered inside the dialog branch, so they leave composition when it
        // closes and start empty on each opening.
        var name by remember { mutableStateOf("") }
        var scope by remember { mutableStateOf("") }
        var pem by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showAddRoot.value = false },
            title = { Text("Add trust root") },
            text = {
                Column {
                    OutlinedTextField(name, { name = it }, label = { Text("Root name") }, singleLine = true)
                    OutlinedTextField(scope, { scope = it }, label = { Text("Scope") }, singleLine = true)
                    OutlinedTextField(pem, { pem = it }, label = { Text("Public key (PEM)") }, singleLine = true)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val n = name.trim()
                    when {
                        n.isEmpty() -> toast("Enter a root name")
                        // Root ids must be unique; the trimmed name serves as the new root's id,
                        // so the check compares against it.
                        config.trustRoots.any { it.id == n } -> toast("A root named $n already exists")
                        else -> {
                            // The name fills both of the first two fields. A blank PEM is stored
                            // as null, and user-added roots are marked removable.
                            val root = TrustRoot(n, n, scope.trim(), removable = true, publicKeyPem = pem.trim().ifEmpty { null })
                            // The root joins only the in-memory config and is written to the store
                            // with the next Save.
                            config = config.copy(trustRoots = config.trustRoots + root)
                            showAddRoot.value = false
                        }
                    }
                }) { Text("Add root") }
            },
            dismissButton = { TextButton(onClick = { showAddRoot.value = false }) { Text("Cancel") } },
        )
    }
}
