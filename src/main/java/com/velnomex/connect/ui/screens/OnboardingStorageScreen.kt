/*
 * Lets a first-time user choose where health data is stored, shown as a list of radio-style rows,
 * and saves the choice. storageOptionDisplays pairs each option with an icon, a title and a
 * description. StorageOptionRow renders one pair as a selectable list item.
 * OnboardingStorageScreen holds the current choice, starting from the saved option in
 * StoragePrefs, and writes it back only when Continue is pressed.
 */
package com.velnomex.connect.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.StoragePrefs
import com.velnomex.connect.ui.icons.OhdIcons
import com.velnomex.connect.ui.screens._shared.StorageOption
import com.velnomex.connect.ui.screens._shared.StorageOptionDisplay

/** Icon and text of every [StorageOption], in declaration order. */
internal val storageOptionDisplays = listOf(
    StorageOptionDisplay(StorageOption.OnDevice, OhdIcons.Phone, "On this phone", "An encrypted file on this device only."),
    StorageOptionDisplay(StorageOption.OhdCloud, OhdIcons.Cloud, "OHD Cloud", "Kept on OHD Cloud, reachable from your devices."),
    StorageOptionDisplay(StorageOption.SelfHosted, OhdIcons.Server, "Self-hosted", "Your own OHD Storage server."),
    StorageOptionDisplay(StorageOption.ProviderHosted, OhdIcons.Building, "Provider-hosted", "OHD Storage run by your care provider."),
)

/** One selectable storage option row; the whole row carries the selected state. */
@Composable
internal fun StorageOptionRow(display: StorageOptionDisplay, selected: Boolean, onSelect: () -> Unit) {
    // The radio button gets a null onClick, so it takes no taps of its own; the selectable
    // modifier makes the whole row the tap target. The icon has no content description because the
    // title already names the option.
    ListItem(
        headlineContent = { Text(display.title) },
        supportingContent = { Text(display.description) },
        leadingContent = { Icon(display.icon, contentDescription = null) },
        trailingContent = { RadioButton(selected = selected, onClick = null) },
        modifier = Modifier.selectable(selected = selected, onClick = onSelect),
    )
}

/** First-run choice of where the OHD file lives; the choice is kept in [StoragePrefs]. */
@Composable
fun OnboardingStorageScreen(onContinue: () -> Unit, contentPadding: PaddingValues) {
    val ctx = LocalContext.current
    // The choice starts from the saved option, so revisiting this screen preselects it. It is
    // nullable, which covers the case where no option has been saved yet.
    var chosen by remember { mutableStateOf(StoragePrefs.option(ctx)) }
    Column(
        modifier = Modifier
            .padding(contentPadding)
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        // The heading sits above the option rows inside the same scrolling column.
        Text("Where should your health data live?", style = MaterialTheme.typography.headlineSmall)
        // Rows appear in list order, and a row is selected when its option equals the current
        // choice.
        storageOptionDisplays.forEach { d ->
            StorageOptionRow(d, selected = chosen == d.option, onSelect = { chosen = d.option })
        }
        // The choice is saved before onContinue runs, so the next screen can read it. The button
        // stays disabled while nothing is chosen, so the null branch only skips the save.
        Button(
            onClick = {
                chosen?.let { StoragePrefs.setOption(ctx, it) }
                onContinue()
            },
            enabled = chosen != null,
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        ) { Text("Continue") }
    }
}
