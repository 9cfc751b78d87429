/*
 * Renders the trust roots section from an EmergencyConfig snapshot: an explanatory note, one row
 * per trust root, and a full-width button at the end. The config is never mutated here. A remove
 * click passes update a function that turns one config into the next, and the bottom button only
 * flips the caller-owned showAddRoot flag. The disabled flag turns off the remove buttons and the
 * bottom button together.
 */
package com.velnomex.connect.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.velnomex.connect.data.EmergencyConfig

/**
 * Trust roots section body.
 *
 * Surfaced content:
 *   - List of trust roots with name and scope. Removable roots get a
 *     remove button; the others are labelled "Built-in".
 *   - A full-width button that sets [showAddRoot] to open the add-root flow.
 */
internal class TrustRootsContent(
    private val config: EmergencyConfig,
    private val disabled: Boolean,
    private val update: ((EmergencyConfig) -> EmergencyConfig) -> Unit,
    private val showAddRoot: MutableState<Boolean>,
) {
    /**
     * Because this is an operator, an instance is called like a function, content(). It emits its
     * children straight into the caller's layout scope, so how they are arranged depends on that
     * caller.
     */
    @Composable
    operator fun invoke() {
        Text(
            text = "Only requests signed by a trusted authority root can " +
                "trigger the emergency dialog. The OHD Project default root " +
                "verifies regional EMS / hospital roots; advanced users can " +
                "pin extra roots.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )

        Spacer(Modifier.height(8.dp))

        config.trustRoots.forEach { root ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f gives this column all the width left over, so the button or label on
                // the right keeps its natural size and a long name wraps instead of crowding it
                // out.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = root.name,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(
                        text = "scope: ${root.scope}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                if (root.removable) {
                    // The transform filters the cfg handed to it, not the captured config, and
                    // drops every root whose id matches. For ids [a, b, c], removing b gives [a,
                    // c]; an id that is no longer present leaves the list unchanged.
                    OutlinedButton(
                        onClick = {
                            update { cfg ->
                                cfg.copy(
                                    trustRoots = cfg.trustRoots.filter { it.id != root.id },
                                )
                            }
                        },
                        enabled = !disabled,
                    ) { Text("Remove") }
                } else {
                    Text(
                        text = "Built-in",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }

        // Only sets the flag to true; nothing in this class resets it.
        OutlinedButton(
            onClick = { showAddRoot.value = true },
            modifier = Modifier.fillMaxWidth(),
            enabled = !disabled,
        ) { Text("Manage trust roots") }
    }
}
