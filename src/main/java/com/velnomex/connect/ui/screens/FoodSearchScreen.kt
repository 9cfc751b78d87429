package com.velnomex.connect.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velnomex.connect.ui.components.DisplayRowItem
import com.velnomex.connect.ui.components.OhdScaffold
import com.velnomex.connect.ui.icons.visualFor

/** Searches the food catalogue by name or code, starting from [prefill]; a tap opens the food by name. */
@Composable
fun FoodSearchScreen(
    prefill: String,
    onBack: () -> Unit,
    onOpen: (String) -> Unit,
    contentPadding: PaddingValues,
) {
    val ctx = LocalContext.current
    val catalogue = remember { FoodCatalogue.load(ctx) }
    var query by rememberSaveable { mutableStateOf(prefill) }
    val q = query.trim()
    val matches = catalogue.filter { it.name.contains(q, ignoreCase = true) || it.code.contains(q, ignoreCase = true) }
    OhdScaffold(title = "Search food", onBack = onBack, contentPadding = contentPadding) { inner ->
        LazyColumn(modifier = Modifier.padding(inner).padding(horizontal = 16.dp)) {
            item {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    label = { Text("Food name") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            if (matches.isEmpty()) item { Text("No food matches \"$q\".", modifier = Modifier.padding(vertical = 12.dp)) }
            items(matches, key = { it.code }) { food ->
                DisplayRowItem(
                    row = DisplayRow(
                        primary = food.name,
                        secondary = "Portion ${formatQuantity(food.portionGrams)} g · ${formatQuantity(food.kcal)} kcal per 100 g",
                        meta = "",
                    ),
                    visual = visualFor("food.eaten"),
                    onClick = { onOpen(food.name) },
                )
            }
        }
    }
}
