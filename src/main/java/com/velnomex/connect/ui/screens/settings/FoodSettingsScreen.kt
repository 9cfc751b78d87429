package com.velnomex.connect.ui.screens.settings

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velnomex.connect.ui.components.OhdScaffold
import com.velnomex.connect.ui.screens.AmountSelection

/** Food preferences; Food detail preselects [defaultAmount]. */
internal object FoodPrefs {
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("ohd_food", Context.MODE_PRIVATE)

    fun defaultAmount(ctx: Context): AmountSelection =
        if (prefs(ctx).getString("default_amount", null) == "package") AmountSelection.Package else AmountSelection.Portion

    fun setDefaultAmount(ctx: Context, amount: AmountSelection) {
        prefs(ctx).edit().putString("default_amount", if (amount == AmountSelection.Package) "package" else "portion").apply()
    }
}

@Composable
fun FoodSettingsScreen(contentPadding: PaddingValues, onBack: () -> Unit) {
    val ctx = LocalContext.current
    var amount by remember { mutableStateOf(FoodPrefs.defaultAmount(ctx)) }
    OhdScaffold(title = "Food settings", onBack = onBack, contentPadding = contentPadding) { inner ->
        Column(modifier = Modifier.padding(inner).padding(16.dp)) {
            Text("Default amount", style = MaterialTheme.typography.titleMedium)
            Text("Preselected when you log a food.", style = MaterialTheme.typography.bodySmall)
            listOf(AmountSelection.Portion to "Portion", AmountSelection.Package to "Package").forEach { (option, label) ->
                Row(
                    modifier = Modifier.fillMaxWidth().selectable(selected = amount == option, onClick = {
                        amount = option
                        FoodPrefs.setDefaultAmount(ctx, option)
                    }),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(selected = amount == option, onClick = null)
                    Text(label, modifier = Modifier.padding(start = 8.dp))
                }
            }
        }
    }
}
