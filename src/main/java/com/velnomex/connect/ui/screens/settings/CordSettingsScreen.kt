package com.velnomex.connect.ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.CordPrefs
import com.velnomex.connect.ui.components.OhdScaffold
import com.velnomex.connect.ui.screens._shared.CordModel

internal val cordProviders = listOf(
    ProviderRow("local", "Model server on this machine", "A chat-completions server you run yourself.", "http://localhost:8080/v1"),
    ProviderRow("hosted", "Hosted model service", "An online chat-completions API; it needs an API key.", "https://example.org/v1"),
)

internal val cordModels = listOf(
    CordModel("cord-small", "Small", "Fast answers"),
    CordModel("cord-large", "Large", "Slower, more thorough"),
)

/** The assistant's provider, endpoint URL, API key and model, kept in prefs. */
@Composable
fun CordSettingsScreen(contentPadding: PaddingValues, onBack: () -> Unit, onOpenCordChat: () -> Unit) {
    val ctx = LocalContext.current
    var provider by remember { mutableStateOf(CordPrefs.provider(ctx)) }
    var endpoint by remember { mutableStateOf(CordPrefs.endpoint(ctx)) }
    var apiKey by remember { mutableStateOf(CordPrefs.apiKey(ctx)) }
    var model by remember { mutableStateOf(CordPrefs.model(ctx)) }
    var saved by remember { mutableStateOf(false) }
    OhdScaffold(title = "Cord", onBack = onBack, contentPadding = contentPadding) { inner ->
        Column(Modifier.padding(inner).padding(16.dp).verticalScroll(rememberScrollState())) {
            Text("Provider", style = MaterialTheme.typography.titleMedium)
            cordProviders.forEach { row ->
                Row(Modifier.clickable { provider = row.id }, verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected = provider == row.id, onClick = { provider = row.id })
                    Column {
                        Text(row.title)
                        Text(row.help, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            val placeholder = cordProviders.firstOrNull { it.id == provider }?.placeholder.orEmpty()
            OutlinedTextField(endpoint, { endpoint = it }, label = { Text("Endpoint URL") },
                placeholder = { Text(placeholder) }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(apiKey, { apiKey = it }, label = { Text("API key") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
            Text("Model", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp))
            cordModels.forEach { m ->
                Row(Modifier.clickable { model = m.id }, verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected = model == m.id, onClick = { model = m.id })
                    Text("${m.label} — ${m.sub}")
                }
            }
            Button(onClick = { CordPrefs.save(ctx, provider, endpoint, apiKey, model); saved = true }, modifier = Modifier.fillMaxWidth()) {
                Text("Save")
            }
            if (saved) Text("Saved")
            OutlinedButton(onClick = onOpenCordChat, modifier = Modifier.fillMaxWidth()) { Text("Open chat") }
        }
    }
}
