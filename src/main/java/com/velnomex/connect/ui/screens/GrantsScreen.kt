package com.velnomex.connect.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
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
import com.velnomex.connect.data.CreateGrantInput
import com.velnomex.connect.data.CreateGrantResult
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.ui.components.formatTimestamp
import uniffi.ohd_storage.CreateGrantInputDto
import uniffi.ohd_storage.GrantDto
import uniffi.ohd_storage.GrantEventTypeRuleDto
import uniffi.ohd_storage.GrantSensitivityRuleDto
import uniffi.ohd_storage.GrantTokenDto
import uniffi.ohd_storage.GrantUpdateDto
import uniffi.ohd_storage.ListGrantsFilterDto

private const val DAY_MS = 86_400_000L

internal fun splitList(text: String): List<String> = text.split(',').map { it.trim() }.filter { it.isNotEmpty() }

/** Blank means no expiry; anything but a positive whole number of days is refused. */
internal fun expiryFromDays(text: String, nowMs: Long = System.currentTimeMillis()): Long? {
    if (text.isBlank()) return null
    val days = text.trim().toLongOrNull()?.takeIf { it > 0 }
        ?: throw IllegalArgumentException("Expiry must be a whole number of days")
    return nowMs + days * DAY_MS
}

/** The store's form: read and write types become allow rules, denied classes deny rules. */
internal fun CreateGrantInput.toDto() = CreateGrantInputDto(
    granteeLabel = granteeLabel,
    granteeKind = granteeKind,
    purpose = purpose,
    defaultAction = defaultAction,
    approvalMode = approvalMode,
    expiresAtMs = expiresAtMs,
    eventTypeRules = readEventTypes.map { GrantEventTypeRuleDto(it, "allow") },
    channelRules = emptyList(),
    sensitivityRules = denySensitivityClasses.map { GrantSensitivityRuleDto(it, "deny") },
    writeEventTypeRules = writeEventTypes.map { GrantEventTypeRuleDto(it, "allow") },
    autoApproveEventTypes = autoApproveEventTypes,
    aggregationOnly = aggregationOnly,
    stripNotes = stripNotes,
    notifyOnAccess = notifyOnAccess,
)

internal fun GrantTokenDto.toResult() = CreateGrantResult(grantUlid, token, shareUrl)

/** Plain grant input for [label]; writes of the auto-approve types skip review. */
internal fun grantInput(
    label: String,
    kind: String = "human",
    purpose: String? = null,
    expiresAtMs: Long? = null,
    read: List<String> = emptyList(),
    write: List<String> = emptyList(),
    autoApprove: List<String> = emptyList(),
    deny: List<String> = emptyList(),
): CreateGrantInput {
    require(label.isNotBlank()) { "Enter a grantee label" }
    return CreateGrantInput(
        granteeLabel = label.trim(),
        granteeKind = kind.ifBlank { "human" },
        purpose = purpose?.ifBlank { null },
        approvalMode = if (autoApprove.isEmpty()) "always" else "auto_for_typed",
        defaultAction = "deny",
        expiresAtMs = expiresAtMs,
        readEventTypes = read,
        writeEventTypes = write,
        autoApproveEventTypes = autoApprove,
        denySensitivityClasses = deny,
    )
}

@Composable
internal fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit, enabled: Boolean = true) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, enabled = enabled, onValueChange = onChange)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null, enabled = enabled)
    }
}

/** Asks an optional reason, e.g. for revoking a grant or rejecting a pending event. */
@Composable
internal fun ReasonDialog(title: String, confirmLabel: String, onDismiss: () -> Unit, onConfirm: (String?) -> Unit) {
    var reason by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(value = reason, onValueChange = { reason = it }, label = { Text("Reason") }, singleLine = true) },
        confirmButton = { TextButton(onClick = { onConfirm(reason.trim().ifEmpty { null }) }) { Text(confirmLabel) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

@Composable
fun GrantsContent(contentPadding: PaddingValues, toast: (String) -> Unit) {
    val store = OhdStorageHolder.storage
    var showRevoked by remember { mutableStateOf(false) }
    var reload by remember { mutableIntStateOf(0) }
    // Share URLs are only known when a grant is created, so those of this visit are kept here.
    val created = remember { mutableStateMapOf<String, CreateGrantResult>() }
    var editing by remember { mutableStateOf<GrantDto?>(null) }
    var revoking by remember { mutableStateOf<GrantDto?>(null) }
    val grants = remember(showRevoked, reload) {
        runCatching { store.listGrants(ListGrantsFilterDto(showRevoked, true, null, null)) }.getOrDefault(emptyList())
    }
    val fields = remember { mutableStateMapOf<String, String>("Grantee kind" to "human") }
    val labels = listOf(
        "Grantee label", "Grantee kind", "Purpose", "Read event types", "Write event types",
        "Auto-approve event types", "Denied sensitivity classes", "Expires in days",
    )
    Column(
        modifier = Modifier
            .padding(contentPadding)
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        Text("New grant", style = MaterialTheme.typography.titleMedium)
        Text("Lists are comma-separated; leave the expiry blank for none.", style = MaterialTheme.typography.bodySmall)
        labels.forEach { label ->
            OutlinedTextField(
                value = fields[label].orEmpty(),
                onValueChange = { fields[label] = it },
                label = { Text(label) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        Button(
            onClick = {
                runCatching {
                    val input = grantInput(
                        label = fields["Grantee label"].orEmpty(),
                        kind = fields["Grantee kind"].orEmpty(),
                        purpose = fields["Purpose"],
                        expiresAtMs = expiryFromDays(fields["Expires in days"].orEmpty()),
                        read = splitList(fields["Read event types"].orEmpty()),
                        write = splitList(fields["Write event types"].orEmpty()),
                        autoApprove = splitList(fields["Auto-approve event types"].orEmpty()),
                        deny = splitList(fields["Denied sensitivity classes"].orEmpty()),
                    )
                    store.createGrant(input.toDto()).toResult()
                }.onSuccess { result ->
                    created[result.grantUlid] = result
                    fields.clear()
                    fields["Grantee kind"] = "human"
                    reload++
                    toast("Grant created")
                }.onFailure { toast(it.message ?: "Could not create the grant") }
            },
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        ) { Text("Create grant") }
        SwitchRow("Show revoked", showRevoked, { showRevoked = it })
        if (grants.isEmpty()) Text("No grants yet.")
        grants.forEach { g ->
            HorizontalDivider()
            Text(g.granteeLabel, style = MaterialTheme.typography.bodyLarge)
            val status = when {
                g.revokedAtMs != null -> "revoked ${formatTimestamp(g.revokedAtMs!!)}"
                g.expiresAtMs != null -> "expires ${formatTimestamp(g.expiresAtMs!!)}"
                else -> "no expiry"
            }
            Text("${g.granteeKind} · created ${formatTimestamp(g.createdAtMs)} · $status", style = MaterialTheme.typography.bodySmall)
            val read = g.eventTypeRules.filter { it.effect == "allow" }.map { it.eventType }
            if (read.isNotEmpty()) Text("Reads: ${read.joinToString()}", style = MaterialTheme.typography.bodySmall)
            created[g.ulid]?.let { Text("Share URL: ${it.shareUrl}", style = MaterialTheme.typography.bodySmall) }
            if (g.revokedAtMs == null) {
                Row {
                    TextButton(onClick = { editing = g }) { Text("Edit") }
                    TextButton(onClick = { revoking = g }) { Text("Revoke") }
                }
            }
        }
    }
    editing?.let { g ->
        var label by remember(g) { mutableStateOf(g.granteeLabel) }
        var days by remember(g) { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { editing = null },
            title = { Text("Edit grant") },
            text = {
                Column {
                    OutlinedTextField(value = label, onValueChange = { label = it }, label = { Text("New label") }, singleLine = true)
                    OutlinedTextField(value = days, onValueChange = { days = it }, label = { Text("New expiry in days") }, singleLine = true)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    runCatching {
                        require(label.isNotBlank()) { "Enter a grantee label" }
                        store.updateGrant(g.ulid, GrantUpdateDto(label.trim(), expiryFromDays(days)))
                    }.onSuccess {
                        editing = null
                        reload++
                        toast("Grant updated")
                    }.onFailure { toast(it.message ?: "Could not update the grant") }
                }) { Text("Save") }
            },
            dismissButton = { TextButton(onClick = { editing = null }) { Text("Cancel") } },
        )
    }
    revoking?.let { g ->
        ReasonDialog(title = "Revoke ${g.granteeLabel}?", confirmLabel = "Revoke grant", onDismiss = { revoking = null }) { reason ->
            runCatching { store.revokeGrant(g.ulid, reason) }
                .onSuccess { toast("Grant revoked") }
                .onFailure { toast(it.message ?: "Could not revoke the grant") }
            revoking = null
            reload++
        }
    }
}
