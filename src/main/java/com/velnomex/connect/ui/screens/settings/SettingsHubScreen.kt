/*
 * Lists every SettingsDestination as a tappable row and passes the tapped entry to onDestination;
 * the hub does no navigation itself. hubLabel maps each entry to its row text. Its when has no
 * else branch, so adding an entry to SettingsDestination without a label here fails to compile.
 */
package com.velnomex.connect.ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.velnomex.connect.ui.components.OhdScaffold

/** The row label of each settings destination. */
internal fun SettingsDestination.hubLabel(): String = when (this) {
    SettingsDestination.Storage -> "Storage"
    SettingsDestination.Access -> "Access"
    SettingsDestination.Forms -> "Forms"
    SettingsDestination.Food -> "Food"
    SettingsDestination.HealthConnect -> "Health Connect"
    SettingsDestination.Activities -> "Activities"
    SettingsDestination.Reminders -> "Reminders"
    SettingsDestination.Cord -> "Cord"
    SettingsDestination.About -> "About"
}

/** Settings hub: one row per [SettingsDestination]. */
@Composable
fun SettingsHubScreen(
    contentPadding: PaddingValues,
    onDestination: (SettingsDestination) -> Unit,
) {
    OhdScaffold(title = "Settings", onBack = null, contentPadding = contentPadding) { inner ->
        Column(modifier = Modifier.padding(inner).verticalScroll(rememberScrollState())) {
            // entries follow declaration order, so the rows appear in the order
            // SettingsDestination declares them. A divider follows every row, the last one
            // included.
            SettingsDestination.entries.forEach { dest ->
                ListItem(
                    headlineContent = { Text(dest.hubLabel()) },
                    modifier = Modifier.clickable { onDestination(dest) },
                )
                HorizontalDivider()
            }
        }
    }
}
