package com.velnomex.connect.ui.screens.cord

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.CordRunner
import com.velnomex.connect.ui.components.OhdScaffold
import kotlinx.coroutines.launch

/** Chat with the assistant; an empty message is not sent. */
@Composable
fun CordChatScreen(onBack: () -> Unit, contentPadding: PaddingValues) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val messages = remember { mutableStateListOf<ChatMessage>() }
    val toolStatus = remember { mutableStateOf<String?>(null) }
    val thinking = remember { mutableStateOf(false) }
    var input by remember { mutableStateOf("") }
    OhdScaffold(title = "Cord", onBack = onBack, contentPadding = contentPadding) { inner ->
        Column(Modifier.padding(inner).padding(16.dp).fillMaxSize()) {
            LazyColumn(Modifier.weight(1f)) {
                items(messages.toList()) { m ->
                    when (m) {
                        is ChatMessage.User -> Text("You: ${m.text}", modifier = Modifier.padding(vertical = 4.dp))
                        is ChatMessage.Assistant -> Column(Modifier.padding(vertical = 4.dp)) {
                            Text(m.text)
                            m.chart?.let { Text("${it.title}: ${it.caption}", style = MaterialTheme.typography.bodySmall) }
                        }
                        is ChatMessage.Error -> Text(m.text, color = MaterialTheme.colorScheme.error)
                    }
                }
            }
            toolStatus.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            if (thinking.value && toolStatus.value == null) Text("Thinking…", style = MaterialTheme.typography.bodySmall)
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(input, { input = it }, label = { Text("Message") }, modifier = Modifier.weight(1f))
                Button(
                    enabled = !thinking.value,
                    onClick = {
                        val text = input.trim()
                        if (text.isNotEmpty()) {
                            messages += ChatMessage.User(text)
                            input = ""
                            val history = messages.mapNotNull {
                                when (it) {
                                    is ChatMessage.User -> CordRunner.UiMessage("user", it.text)
                                    is ChatMessage.Assistant -> CordRunner.UiMessage("assistant", it.text)
                                    is ChatMessage.Error -> null
                                }
                            }
                            thinking.value = true
                            scope.launch { runCordChat(ctx, history, messages, toolStatus, thinking) }
                        }
                    },
                    modifier = Modifier.padding(start = 8.dp),
                ) { Text("Send") }
            }
        }
    }
}
