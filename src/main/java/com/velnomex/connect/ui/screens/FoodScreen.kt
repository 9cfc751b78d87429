package com.velnomex.connect.ui.screens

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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.data.displayValue
import com.velnomex.connect.ui.components.DisplayRowItem
import com.velnomex.connect.ui.components.OhdScaffold
import com.velnomex.connect.ui.components.formatTimestamp
import com.velnomex.connect.ui.icons.visualFor
import uniffi.ohd_storage.EventDto
import uniffi.ohd_storage.EventFilterDto

/**
 * Recent food.eaten events (not the originals that an edit replaced), newest first, each with
 * "Log again"; "Log new food" opens the search.
 */
@Composable
fun FoodScreen(
    onBack: () -> Unit,
    onLogAgain: (String) -> Unit,
    onLogNewFood: () -> Unit,
    onLogged: (String) -> Unit,
    onToast: (String) -> Unit,
    contentPadding: PaddingValues,
) {
    val ctx = LocalContext.current
    // Loads the catalogue here too so that food detail finds it whichever way it is reached.
    remember { FoodCatalogue.load(ctx) }
    val recent = remember {
        runCatching {
            val superseded = SupersededEvents.ulids(ctx)
            OhdStorageHolder.storage.queryEvents(
                EventFilterDto(null, null, listOf("food.eaten"), emptyList(), false, 50L, null, emptyList()),
            ).filter { it.ulid !in superseded }.sortedByDescending { it.timestampMs }
        }
    }
    LaunchedEffect(Unit) { recent.exceptionOrNull()?.let { onToast("Could not read food: ${it.message}") } }
    val events = recent.getOrDefault(emptyList())
    OhdScaffold(title = "Food", onBack = onBack, contentPadding = contentPadding) { inner ->
        LazyColumn(modifier = Modifier.padding(inner).padding(horizontal = 16.dp)) {
            item { Button(onClick = onLogNewFood, modifier = Modifier.fillMaxWidth()) { Text("Log new food") } }
            item { Text("Recent", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 12.dp)) }
            if (events.isEmpty()) item { Text("Nothing logged yet.") }
            items(events, key = { it.ulid }) { event ->
                val name = event.text("name")
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.weight(1f)) {
                        DisplayRowItem(
                            row = DisplayRow(
                                primary = name,
                                secondary = "${event.text("grams")} g · ${event.text("kcal")} kcal",
                                meta = formatTimestamp(event.timestampMs),
                            ),
                            visual = visualFor(event.eventType),
                        )
                    }
                    TextButton(onClick = { onLogAgain(name) }) { Text("Log again") }
                }
            }
        }
    }
}

private fun EventDto.text(path: String): String = channels.firstOrNull { it.channelPath == path }?.displayValue().orEmpty()
