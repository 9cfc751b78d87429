/*
 * Lists cases by open or closed state and opens a bottom sheet with one case's details, handoffs
 * and audit trail. The list and the sheet each keep a reload counter that keys their remembered
 * store reads, so bumping it forces a fresh fetch. Closing the sheet clears the open case and
 * bumps the list's counter, so a force close or a new grant made in the sheet is reflected once
 * the sheet goes away. From the sheet a user can force close an open case or issue a retrospective
 * grant, whose share URL is then shown.
 */
package com.velnomex.connect.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.HandoffEntry
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.ui.components.DisplayRowItem
import com.velnomex.connect.ui.components.formatTimestamp
import kotlinx.coroutines.launch
import uniffi.ohd_storage.CaseDetailDto
import uniffi.ohd_storage.CaseDto
import uniffi.ohd_storage.CaseStateDto
import uniffi.ohd_storage.RetroGrantInputDto

/**
 * SheetState is experimental Material3 API, hence the opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
private suspend fun hideSheet(sheetState: SheetState) {
    // Suspends until the hide animation ends.
    sheetState.hide()
}

/** Handoffs of a case: the cases that follow it (their predecessor is this case) and audit rows "handoff". */
internal fun handoffsOf(detail: CaseDetailDto, all: List<CaseDto>): List<HandoffEntry> =
    all.filter { it.predecessorCaseUlid == detail.case.ulid }
        .map { HandoffEntry(it.caseLabel ?: it.caseType, it.startedAtMs, it.openingAuthorityGrantUlid) } +
        detail.audit.filter { it.action == "handoff" }.map { HandoffEntry(it.reason ?: "handoff", it.tsMs, null) }

/**
 * The list is refetched whenever the state chip or the reload counter changes; a failing listCases
 * shows an empty list.
 */
@Composable
fun CasesContent(contentPadding: PaddingValues, toast: (String) -> Unit) {
    var state by remember { mutableStateOf(CaseStateDto.OPEN) }
    var reload by remember { mutableIntStateOf(0) }
    var openUlid by remember { mutableStateOf<String?>(null) }
    val cases = remember(state, reload) {
        runCatching { OhdStorageHolder.storage.listCases(state) }.getOrDefault(emptyList())
    }
    Column(
        modifier = Modifier
            .padding(contentPadding)
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        Row {
            FilterChip(selected = state == CaseStateDto.OPEN, onClick = { state = CaseStateDto.OPEN }, label = { Text("Open") })
            FilterChip(
                selected = state == CaseStateDto.CLOSED,
                onClick = { state = CaseStateDto.CLOSED },
                label = { Text("Closed") },
                modifier = Modifier.padding(start = 8.dp),
            )
        }
        if (cases.isEmpty()) Text(if (state == CaseStateDto.OPEN) "No open cases." else "No closed cases.")
        cases.forEach { c ->
            DisplayRowItem(
                row = DisplayRow(c.caseLabel ?: c.caseType, c.caseType, formatTimestamp(c.startedAtMs)),
                onClick = { openUlid = c.ulid },
            )
        }
    }
    // The sheet exists only while a case ULID is set; dismissing it clears the ULID and bumps
    // reload so the list is read again.
    openUlid?.let { ulid ->
        CaseSheet(ulid, toast, onDismiss = {
            openUlid = null
            reload++
        })
    }
}

/**
 * The detail is read by ULID and reread whenever the local reload counter changes. Handoffs are
 * recomputed from each new detail together with the cases returned by listCases(null). Any failure
 * there yields an empty handoff list rather than an error.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CaseSheet(ulid: String, toast: (String) -> Unit, onDismiss: () -> Unit) {
    val store = OhdStorageHolder.storage
    // skipPartiallyExpanded makes the sheet open straight to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    var reload by remember { mutableIntStateOf(0) }
    // A failing getCase leaves detail null, which the body shows as "Case not found."
    val detail = remember(reload) { runCatching { store.getCase(ulid) }.getOrNull() }
    val handoffs = remember(detail) {
        detail?.let { d -> runCatching { handoffsOf(d, store.listCases(null)) }.getOrDefault(emptyList()) }.orEmpty()
    }
    // Keyed on whether detail exists, so the field is seeded with the case label when the case
    // first loads, and typed text survives later reloads that still find the case.
    var retroLabel by remember(detail != null) { mutableStateOf(detail?.case?.caseLabel.orEmpty()) }
    var shareUrl by remember { mutableStateOf<String?>(null) }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(modifier = Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
            val c = detail?.case
            if (c == null) {
                Text("Case not found.")
                // Leaves the column lambda early, so nothing below is drawn for a missing case.
                return@Column
            }
            Text(c.caseLabel ?: c.caseType, style = MaterialTheme.typography.titleLarge)
            Text("Type: ${c.caseType}")
            Text("Started ${formatTimestamp(c.startedAtMs)}")
            Text(c.endedAtMs?.let { "Closed ${formatTimestamp(it)}" } ?: "Open")
            Text("Last activity ${formatTimestamp(c.lastActivityAtMs)}")
            c.parentCaseUlid?.let { Text("Parent case: $it") }
            c.predecessorCaseUlid?.let { Text("Follows case: $it") }
            c.openingAuthorityGrantUlid?.let { Text("Opened by grant: $it") }
            Text("Handoffs", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 12.dp))
            if (handoffs.isEmpty()) Text("No handoffs.")
            handoffs.forEach { h ->
                Text("${formatTimestamp(h.tsMs)} to ${h.authorityLabel}" + (h.toAuthority?.let { " ($it)" } ?: ""))
            }
            Text("Audit", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 12.dp))
            if (detail.audit.isEmpty()) Text("No audit entries yet.")
            detail.audit.forEach { a ->
                Text("${formatTimestamp(a.tsMs)} ${a.action} · ${a.result}", style = MaterialTheme.typography.bodySmall)
            }
            // Force close is offered only while the case has no end time.
            if (c.endedAtMs == null) {
                Button(
                    onClick = {
                        runCatching { store.forceCloseCase(ulid) }
                            .onSuccess {
                                toast("Case closed")
                                // The sheet is hidden with its animation first; onDismiss runs
                                // from invokeOnCompletion, so the parent clears the case and
                                // reloads only after the hide ends or is cancelled.
                                scope.launch { hideSheet(sheetState) }.invokeOnCompletion { onDismiss() }
                            }
                            .onFailure { toast(it.message ?: "Could not close the case") }
                    },
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                ) { Text("Force close") }
            }
            OutlinedTextField(
                value = retroLabel,
                onValueChange = { retroLabel = it },
                label = { Text("Retrospective grantee") },
                modifier = Modifier.fillMaxWidth(),
            )
            // Any exception from building the input, issuing the grant or converting its result
            // lands in onFailure as a toast, and the sheet stays open.
            Button(
                onClick = {
                    runCatching {
                        // The grantee text is passed as typed, with kind "authority" and a purpose
                        // that names the case ULID.
                        val input = grantInput(retroLabel, kind = "authority", purpose = "Retrospective access to case ${c.ulid}")
                        store.issueRetrospectiveGrant(ulid, RetroGrantInputDto(input.toDto())).toResult()
                    }.onSuccess {
                        // Keeping the URL in state shows it below, and reload++ refetches the
                        // detail and the handoffs keyed on it. The retrospective label is kept
                        // because the detail stays non-null.
                        shareUrl = it.shareUrl
                        reload++
                        toast("Retrospective grant issued")
                    }.onFailure { toast(it.message ?: "Could not issue the grant") }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Issue retrospective grant") }
            shareUrl?.let { Text("Share URL: $it") }
        }
    }
}
