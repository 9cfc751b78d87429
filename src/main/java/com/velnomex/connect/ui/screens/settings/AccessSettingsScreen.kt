package com.velnomex.connect.ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.velnomex.connect.ui.components.OhdScaffold

/** Access settings: one row per operator screen and profile screen. */
@Composable
fun AccessSettingsScreen(
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    onOperatorGrants: () -> Unit,
    onOperatorPending: () -> Unit,
    onOperatorCases: () -> Unit,
    onOperatorAudit: () -> Unit,
    onOperatorEmergency: () -> Unit,
    onOperatorExport: () -> Unit,
    onProfileRecovery: () -> Unit,
    onProfilePlan: () -> Unit,
    onProfileIdentities: () -> Unit,
) {
    val rows = listOf(
        "Grants" to onOperatorGrants,
        "Pending approvals" to onOperatorPending,
        "Cases" to onOperatorCases,
        "Audit log" to onOperatorAudit,
        "Emergency" to onOperatorEmergency,
        "Export" to onOperatorExport,
        "Recovery code" to onProfileRecovery,
        "Plan" to onProfilePlan,
        "Linked identities" to onProfileIdentities,
    )
    OhdScaffold(title = "Access", onBack = onBack, contentPadding = contentPadding) { inner ->
        LazyColumn(modifier = Modifier.padding(inner)) {
            items(rows) { (label, onClick) ->
                ListItem(
                    headlineContent = { Text(label) },
                    modifier = Modifier.clickable(onClick = onClick),
                )
                HorizontalDivider()
            }
        }
    }
}
