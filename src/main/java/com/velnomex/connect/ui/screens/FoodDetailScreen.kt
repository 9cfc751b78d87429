/*
 * Shows a catalogue food's nutrients per 100 g and logs a chosen amount of it as a food.eaten
 * event. The catalogue is parsed once from an asset JSON array into a shared list that name
 * lookups read later without a context. The screen lets the user pick portion, package or a custom
 * gram amount, previews the energy for it, and on Log turns grams into scaled, rounded nutrient
 * values mapped onto the food.eaten channels from the metrics registry.
 */
package com.velnomex.connect.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.EventChannelInput
import com.velnomex.connect.data.MetricsRegistry
import com.velnomex.connect.data.OhdScalar
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.ui.components.OhdScaffold
import com.velnomex.connect.ui.screens.settings.FoodPrefs
import java.util.Locale
import org.json.JSONArray

/** One catalogue food: package and portion size in grams, nutrients per 100 g. */
data class FoodItem(
    val code: String,
    val name: String,
    val packageGrams: Double,
    val portionGrams: Double,
    val kcal: Double,
    val carbsG: Double,
    val proteinG: Double,
    val fatG: Double,
    val sugarG: Double,
)

/**
 * The food catalogue shipped in assets/food_catalogue.json. The food screens [load] it with their
 * context when they first compose, so [foodByName] (called without a context) finds it afterwards.
 */
internal object FoodCatalogue {
    /**
     * Volatile so a list assigned on one thread is seen by readers on another.
     */
    @Volatile
    var items: List<FoodItem> = emptyList()
        private set

    fun load(ctx: Context): List<FoodItem> {
        // Parses only while the list is empty; an asset holding an empty array leaves it empty, so
        // every call reads the asset again.
        if (items.isEmpty()) {
            // The application context is used for the asset read. A missing key makes getString or
            // getDouble throw, leaving items unchanged.
            val arr = JSONArray(ctx.applicationContext.assets.open("food_catalogue.json").bufferedReader().use { it.readText() })
            items = List(arr.length()) { i ->
                val o = arr.getJSONObject(i)
                FoodItem(
                    code = o.getString("code"),
                    name = o.getString("name"),
                    packageGrams = o.getDouble("package_g"),
                    portionGrams = o.getDouble("portion_g"),
                    kcal = o.getDouble("kcal"),
                    carbsG = o.getDouble("carbs_g"),
                    proteinG = o.getDouble("protein_g"),
                    fatG = o.getDouble("fat_g"),
                    sugarG = o.getDouble("sugar_g"),
                )
            }
        }
        return items
    }
}

/** The catalogue food called [name] (or with that code), if the catalogue has it. */
fun foodByName(name: String): FoodItem? =
    FoodCatalogue.items.firstOrNull { it.name.equals(name, ignoreCase = true) || it.code == name }

/** "40" for whole numbers, else one decimal. */
internal fun formatQuantity(v: Double): String =
    if (v % 1.0 == 0.0) v.toLong().toString() else String.format(Locale.ROOT, "%.1f", v)

/** Grams of [amount]; null for a custom amount that is empty, zero or not a number. */
internal fun FoodItem.gramsOf(amount: AmountSelection): Double? = when (amount) {
    AmountSelection.Package -> packageGrams
    AmountSelection.Portion -> portionGrams
    is AmountSelection.Custom -> amount.text.trim().replace(',', '.').toDoubleOrNull()?.takeIf { it > 0 && it.isFinite() }
}

/** Logs [grams] of this food as food.eaten, nutrients scaled from the per-100 g values. */
private fun FoodItem.log(grams: Double) {
    // Nutrients are per 100 g, so for 250 g the factor is 2.5 and a food with 80 kcal logs 200.0
    // kcal.
    val f = grams / 100.0
    val values = mapOf(
        "grams" to grams, "kcal" to kcal * f, "carbs_g" to carbsG * f,
        "protein_g" to proteinG * f, "fat_g" to fatG * f, "sugar_g" to sugarG * f,
    )
    // Throws if the registry has no food.eaten metric; the caller's runCatching turns that into an
    // error message.
    val channels = MetricsRegistry.byEventType("food.eaten")!!.channels.map { c ->
        val scalar = values[c.name]?.let { OhdScalar.Real(Math.round(it * 10) / 10.0) } ?: OhdScalar.Text(name)
        EventChannelInput(c.path, scalar)
    }
    OhdStorageHolder.putEvent("food.eaten", channels)
}

@Composable
fun FoodDetailScreen(
    item: FoodItem,
    onBack: () -> Unit,
    onLogged: (String) -> Unit,
    onSearchChange: (String) -> Unit,
    contentPadding: PaddingValues,
) {
    val ctx = LocalContext.current
    // The starting amount comes from the saved food preference.
    var amount by remember { mutableStateOf(FoodPrefs.defaultAmount(ctx)) }
    var error by remember { mutableStateOf<String?>(null) }
    // Custom("") only marks the custom row; rows are matched by class, so a custom amount with any
    // text counts as that option.
    val options = listOf(
        AmountSelection.Portion to "Portion (${formatQuantity(item.portionGrams)} g)",
        AmountSelection.Package to "Package (${formatQuantity(item.packageGrams)} g)",
        AmountSelection.Custom("") to "Custom amount",
    )
    OhdScaffold(title = item.name, onBack = onBack, contentPadding = contentPadding) { inner ->
        Column(
            modifier = Modifier.padding(inner).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                "Per 100 g: ${formatQuantity(item.kcal)} kcal, carbs ${formatQuantity(item.carbsG)} g, " +
                    "protein ${formatQuantity(item.proteinG)} g, fat ${formatQuantity(item.fatG)} g, sugar ${formatQuantity(item.sugarG)} g",
            )
            options.forEach { (option, label) ->
                val selected = amount::class == option::class
                Row(
                    modifier = Modifier.fillMaxWidth().selectable(selected = selected, onClick = {
                        if (!selected) amount = option
                        error = null
                    }),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(selected = selected, onClick = null)
                    Text(label, modifier = Modifier.padding(start = 8.dp))
                }
            }
            (amount as? AmountSelection.Custom)?.let { custom ->
                OutlinedTextField(
                    value = custom.text,
                    onValueChange = { amount = AmountSelection.Custom(it); error = null },
                    label = { Text("Grams") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // The preview is kcal × grams / 100 to one decimal: kcal 80 and 250 g give
            // round(2000.0) / 10 = 200.0, shown as "200".
            item.gramsOf(amount)?.let { g -> Text("${formatQuantity(g)} g = ${formatQuantity(Math.round(item.kcal * g / 10.0) / 10.0)} kcal") }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(
                onClick = {
                    val grams = item.gramsOf(amount)
                    if (grams == null) {
                        // Shown when the custom text is empty, zero, negative or not a number.
                        error = "Enter an amount in grams above zero"
                    } else {
                        // Any exception while building or writing the event becomes the on-screen
                        // error, and the screen stays open.
                        runCatching { item.log(grams) }
                            .onSuccess { onLogged("Logged ${item.name} (${formatQuantity(grams)} g)") }
                            .onFailure { error = "Could not log: ${it.message}" }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Log") }
        }
    }
}
