package com.velnomex.connect.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velnomex.connect.BuildConfig
import com.velnomex.connect.ui.components.OhdScaffold
import uniffi.ohd_storage.formatVersion
import uniffi.ohd_storage.protocolVersion
import uniffi.ohd_storage.storageVersion

/** The app's version and the storage library's format, protocol and storage versions. */
@Composable
fun AboutScreen(
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    onOpenLicences: () -> Unit,
) {
    OhdScaffold(title = "About", onBack = onBack, contentPadding = contentPadding) { inner ->
        Column(modifier = Modifier.padding(inner).padding(16.dp)) {
            Text("OHD Connect", style = MaterialTheme.typography.headlineSmall)
            Text("Version ${BuildConfig.VERSION_NAME}")
            Text("Format version: ${formatVersion()}")
            Text("Protocol version: ${protocolVersion()}")
            Text("Storage version: ${storageVersion()}")
            OutlinedButton(onClick = onOpenLicences, modifier = Modifier.padding(top = 16.dp)) { Text("Licences") }
        }
    }
}
