/*
 * Shows the storage option choice, the store path and the event count, and soft-deletes events
 * before a chosen date. The count comes from countEvents with an all-empty filter and is read
 * again after each delete attempt. Deleting takes two steps. First, the button parses and checks
 * the date and puts the cutoff in confirmCutoff. Then the AlertDialog, shown while confirmCutoff
 * is non-null, calls softDeleteEventsBefore on confirm. The chosen option is written only when
 * Save is pressed.
 */
package com.velnomex.connect.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.data.StoragePrefs
import com.velnomex.connect.ui.components.OhdScaffold
import com.velnomex.connect.ui.screens.StorageOptionRow
import com.velnomex.connect.ui.screens.storageOptionDisplays
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import uniffi.ohd_storage.EventFilterDto

/**
 * The default date text and the parser use this same pattern, so the field's initial value always
 * parses back.
 */
private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd")

/**
 * All lists are empty and all nullable fields are null, so the only filter set here is
 * includeDeleted = false. The native count is widened to Long.
 */
private fun liveEventCount(): Long = OhdStorageHolder.storage.countEvents(
    EventFilterDto(null, null, emptyList(), emptyList(), false, null, null, emptyList()),
).toLong()

/**
 * Storage settings: the chosen option, the store's path and event count, and deleting events
 * before a date. [storagePath] defaults to the app's store; [nowMs] sets the default cutoff
 * (today) and refuses cutoffs in the future.
 */
@Composable
fun StorageSettingsScreen(
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    onSave: () -> Unit,
    storagePath: String? = null,
    nowMs: () -> Long = System::currentTimeMillis,
    onToast: (String) -> Unit,
) {
    val ctx = LocalContext.current
    // storagePath changes only the path shown on screen. The count and the delete always go to
    // OhdStorageHolder.storage.
    val path = storagePath ?: OhdStorageHolder.storePath(ctx)
    var option by remember { mutableStateOf(StoragePrefs.option(ctx)) }
    // The count is taken once when the screen enters composition and again only after a delete
    // attempt.
    var count by remember { mutableLongStateOf(liveEventCount()) }
    var dateText by remember {
        // The default is today's date in the device zone, taken from nowMs, so a fixed clock gives
        // a fixed default.
        mutableStateOf(Instant.ofEpochMilli(nowMs()).atZone(ZoneId.systemDefault()).toLocalDate().format(dateFormat))
    }
    var dateError by remember { mutableStateOf<String?>(null) }
    // A non-null value both carries the cutoff in epoch millis and makes the confirm dialog show.
    var confirmCutoff by remember { mutableStateOf<Long?>(null) }
    OhdScaffold(title = "Storage", onBack = onBack, contentPadding = contentPadding) { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
        ) {
            storageOptionDisplays.forEach { d ->
                StorageOptionRow(d, selected = option == d.option, onSelect = { option = d.option })
            }
            Text("Store file: $path", style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 12.dp))
            Text("Events: $count", style = MaterialTheme.typography.bodyLarge)
            Text("Delete events before a date", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp))
            OutlinedTextField(
                value = dateText,
                onValueChange = { dateText = it; dateError = null },
                label = { Text("Date (yyyy-MM-dd)") },
                isError = dateError != null,
                supportingText = dateError?.let { msg -> { Text(msg) } },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedButton(onClick = {
                val cutoff = runCatching {
                    // Surrounding spaces are trimmed, and the date becomes midnight at the start
                    // of that day in the device zone. Any parse failure becomes null through
                    // getOrNull.
                    LocalDate.parse(dateText.trim(), dateFormat).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
                }.getOrNull()
                when {
                    cutoff == null -> dateError = "Enter a date as yyyy-MM-dd"
                    // Today's date passes because its midnight is not after nowMs, while any later
                    // date is refused.
                    cutoff > nowMs() -> dateError = "The date is in the future"
                    else -> confirmCutoff = cutoff
                }
            }) { Text("Delete before date") }
            // If no option is selected, nothing is written, but onSave still runs.
            Button(
                onClick = {
                    option?.let { StoragePrefs.setOption(ctx, it) }
                    onSave()
                },
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            ) { Text("Save") }
        }
    }
    // Confirming clears confirmCutoff first, so the dialog closes even if the delete throws. A
    // failure is caught and reported through onToast, and the count is read again either way.
    confirmCutoff?.let { cutoff ->
        AlertDialog(
            onDismissRequest = { confirmCutoff = null },
            title = { Text("Delete events before ${dateText.trim()}?") },
            confirmButton = {
                TextButton(onClick = {
                    confirmCutoff = null
                    runCatching { OhdStorageHolder.storage.softDeleteEventsBefore(cutoff) }
                        .onSuccess { n -> onToast("Deleted $n events") }
                        .onFailure { e -> onToast("Delete failed: ${e.message}") }
                    count = liveEventCount()
                }) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { confirmCutoff = null }) { Text("Cancel") } },
        )
    }
}
