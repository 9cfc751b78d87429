package com.velnomex.connect.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.StoragePrefs
import com.velnomex.connect.ui.icons.OhdIcons
import com.velnomex.connect.ui.nav.OhdRoute
import com.velnomex.connect.ui.screens._shared.FavouritePreset
import com.velnomex.connect.ui.screens._shared.HomeFavourite
import com.velnomex.connect.ui.screens._shared.QuickMeasureKind

/** Favourites the owner can add to Home; each opens Measurement preselected to its kind. */
internal val favouritePresets = listOf(
    FavouritePreset("Blood pressure", QuickMeasureKind.BloodPressure.name, "heart_pulse", OhdIcons.HeartPulse),
    FavouritePreset("Glucose", QuickMeasureKind.Glucose.name, "droplets", OhdIcons.Droplets),
    FavouritePreset("Weight", QuickMeasureKind.BodyWeight.name, "activity", OhdIcons.Activity),
    FavouritePreset("Temperature", QuickMeasureKind.BodyTemperature.name, "thermometer", OhdIcons.Thermometer),
)

/** Home favourites, kept in prefs one per line as label|kind|iconKey. */
internal object HomeFavouritesPrefs {
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("ohd_home", Context.MODE_PRIVATE)

    fun load(ctx: Context): List<HomeFavourite> =
        prefs(ctx).getString("favourites", "").orEmpty().lines().filter { it.isNotBlank() }.mapNotNull { line ->
            line.split('|').takeIf { it.size == 3 }?.let { HomeFavourite(it[0], it[1], it[2]) }
        }

    fun save(ctx: Context, favourites: List<HomeFavourite>) {
        prefs(ctx).edit().putString("favourites", favourites.joinToString("\n") { "${it.label}|${it.kind}|${it.iconKey}" }).apply()
    }
}

/**
 * Start destination: one entry per screen that no other screen opens, plus the owner's
 * favourites. On first run, before a storage option is chosen, it opens onboarding.
 */
@Composable
fun HomeScreen(contentPadding: PaddingValues, onNavigate: (String) -> Unit) {
    val ctx = LocalContext.current
    LaunchedEffect(Unit) {
        if (StoragePrefs.option(ctx) == null) onNavigate(OhdRoute.OnboardingStorage.route)
    }
    val favourites = remember { mutableStateListOf<HomeFavourite>().apply { addAll(HomeFavouritesPrefs.load(ctx)) } }
    val entries = listOf(
        "Measurement" to OhdRoute.Measurement.route,
        "Food" to OhdRoute.Food.route,
        "Medication" to OhdRoute.Medication.route,
        "Symptom log" to OhdRoute.SymptomLog.route,
        "Form builder" to OhdRoute.FormBuilder.route,
        "Recent events" to OhdRoute.RecentEvents.route,
        "Notifications" to OhdRoute.Notifications.route,
        "Sources" to OhdRoute.Sources.route,
        "Settings" to OhdRoute.Settings.route,
    )
    LazyColumn(modifier = Modifier.padding(contentPadding).padding(16.dp)) {
        item { Text("OHD Connect", style = MaterialTheme.typography.headlineSmall) }
        items(entries) { (label, route) ->
            OutlinedButton(onClick = { onNavigate(route) }, modifier = Modifier.fillMaxWidth()) { Text(label) }
        }
        item { Text("Favourites", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 12.dp)) }
        items(favourites.toList()) { fav ->
            AssistChip(
                onClick = { onNavigate(OhdRoute.Measurement.withPreselect(fav.kind)) },
                label = { Text(fav.label) },
                leadingIcon = { Icon(fav.resolveIcon(), contentDescription = null) },
            )
        }
        items(favouritePresets.filter { p -> favourites.none { it.kind == p.kind } }) { preset ->
            TextButton(onClick = {
                favourites += HomeFavourite(preset.label, preset.kind, preset.iconKey)
                HomeFavouritesPrefs.save(ctx, favourites)
            }) { Text("Add favourite: ${preset.label}") }
        }
    }
}
