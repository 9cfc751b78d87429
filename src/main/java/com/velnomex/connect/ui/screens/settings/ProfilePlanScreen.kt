/*
 * Shows the plan that BillingStandIn reports and offers an upgrade while that plan is Plan.Free.
 * The plan is read once into remembered state. After a purchase attempt, the screen reads the plan
 * again rather than assuming it is Paid, and the message reports whether purchase returned true.
 */
package com.velnomex.connect.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.Plan
import com.velnomex.connect.stubs.BillingStandIn
import com.velnomex.connect.ui.components.OhdScaffold

/** The owner's plan as billing reports it, and an upgrade attempt. */
@Composable
fun ProfilePlanScreen(
    contentPadding: PaddingValues,
    onBack: () -> Unit,
) {
    var plan by remember { mutableStateOf(BillingStandIn.currentPlan()) }
    var message by remember { mutableStateOf<String?>(null) }
    OhdScaffold(title = "Plan", onBack = onBack, contentPadding = contentPadding) { inner ->
        Column(modifier = Modifier.padding(inner).padding(16.dp)) {
            Text("Plan: ${plan.name}", style = MaterialTheme.typography.titleLarge)
            // The button appears only on Free. Once the re-read plan is no longer Free, the next
            // recomposition removes it.
            if (plan == Plan.Free) {
                Button(onClick = {
                    val done = BillingStandIn.purchase(Plan.Paid)
                    plan = BillingStandIn.currentPlan()
                    message = if (done) "Upgraded to ${plan.name}" else "Purchase not completed"
                }, modifier = Modifier.padding(top = 16.dp)) { Text("Upgrade") }
            }
            message?.let { Text(it, modifier = Modifier.padding(top = 8.dp)) }
        }
    }
}
