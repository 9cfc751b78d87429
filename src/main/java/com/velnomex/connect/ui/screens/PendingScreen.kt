/*
 * Lists events that grantees submitted for approval and lets the owner approve or reject each one.
 * loadPending reads the pending events and turns each into a summary, using a map from grant ulid
 * to grantee label. Approving passes the row's auto-approve checkbox to the store. Rejecting opens
 * ReasonDialog and sends the reason it returns. After either action the reload counter is
 * incremented, which changes the key of the remembered load, so the store is read again and the
 * list redraws.
 */
package com.velnomex.connect.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.data.PendingSummary
import com.velnomex.connect.data.displayValue
import com.velnomex.connect.ui.components.formatTimestamp
import uniffi.ohd_storage.ListGrantsFilterDto
import uniffi.ohd_storage.PendingEventDto

/** [grantLabels] maps grant ULIDs to their grantee labels. */
internal fun PendingEventDto.toSummary(grantLabels: Map<String, String>) = PendingSummary(
    ulid = ulid,
    submittingGrantUlid = submittingGrantUlid.orEmpty(),
    submittingGrantLabel = submittingGrantUlid?.let { grantLabels[it] } ?: "Unknown grantee",
    eventType = event.eventType,
    keyChannelDisplay = event.channels.firstOrNull()?.let { "${it.channelPath} ${it.displayValue()}" }.orEmpty(),
    submittedAtMs = submittedAtMs,
    status = status,
)

/**
 * Builds the label map from listGrants before reading the pending events. A submitting grant
 * missing from that list gives its events the label "Unknown grantee" in toSummary. If two grants
 * share a ulid, associate keeps the last one.
 */
private fun loadPending(): List<PendingSummary> {
    val store = OhdStorageHolder.storage
    val labels = store.listGrants(ListGrantsFilterDto(true, true, null, null)).associate { it.ulid to it.granteeLabel }
    return store.listPending().map { it.toSummary(labels) }
}

@Composable
fun PendingContent(contentPadding: PaddingValues, toast: (String) -> Unit) {
    // Only a change of this value makes the remember below call loadPending again. Each approve or
    // reject increments it.
    var reload by remember { mutableIntStateOf(0) }
    // Any exception from loadPending becomes an empty list, so a failed read shows the same
    // "Nothing waits for approval." text as an empty queue.
    val pending = remember(reload) { runCatching { loadPending() }.getOrDefault(emptyList()) }
    // Auto-approve choices keyed by pending ulid. A missing key reads as false. Entries are not
    // removed when the list reloads.
    val autoApprove = remember { mutableStateMapOf<String, Boolean>() }
    // The event whose reject dialog is open. Null means no dialog is shown.
    var rejecting by remember { mutableStateOf<PendingSummary?>(null) }
    Column(
        modifier = Modifier
            .padding(contentPadding)
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        if (pending.isEmpty()) Text("Nothing waits for approval.")
        pending.forEach { p ->
            Text(p.eventType, style = MaterialTheme.typography.bodyLarge)
            if (p.keyChannelDisplay.isNotEmpty()) Text(p.keyChannelDisplay)
            Text("From ${p.submittingGrantLabel} · ${formatTimestamp(p.submittedAtMs)}", style = MaterialTheme.typography.bodySmall)
            // The same value drives the checkbox and is passed to approvePending, so what is
            // ticked is exactly what gets sent.
            val auto = autoApprove[p.ulid] ?: false
            Row(
                modifier = Modifier.toggleable(value = auto, onValueChange = { autoApprove[p.ulid] = it }),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null onCheckedChange lets the Row's toggleable handle the tap, so the whole
                // row, including the label, is the touch target.
                Checkbox(checked = auto, onCheckedChange = null)
                Text("Also auto-approve ${p.eventType}")
            }
            Row(modifier = Modifier.fillMaxWidth()) {
                // The reload happens after both success and failure, so the list always shows the
                // store's current state once the toast appears.
                TextButton(onClick = {
                    runCatching { OhdStorageHolder.storage.approvePending(p.ulid, auto) }
                        .onSuccess { toast("Approved ${p.eventType}") }
                        .onFailure { toast(it.message ?: "Could not approve") }
                    reload++
                }) { Text("Approve") }
                // Only records the event here. The dialog itself is drawn below, outside the
                // scrolling Column.
                TextButton(onClick = { rejecting = p }) { Text("Reject") }
            }
            HorizontalDivider()
        }
    }
    // Dismissing only closes the dialog. Confirming rejects with the given reason, shows a toast
    // for the result, then closes the dialog and reloads.
    rejecting?.let { p ->
        ReasonDialog(title = "Reject ${p.eventType}?", confirmLabel = "Reject event", onDismiss = { rejecting = null }) { reason ->
            runCatching { OhdStorageHolder.storage.rejectPending(p.ulid, reason) }
                .onSuccess { toast("Rejected ${p.eventType}") }
                .onFailure { toast(it.message ?: "Could not reject") }
            // Cleared whether the reject succeeded or failed, so a failure does not leave the
            // dialog open.
            rejecting = null
            reload++
        }
    }
}
