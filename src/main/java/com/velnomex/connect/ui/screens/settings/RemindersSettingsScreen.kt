/*
 * Lists the saved reminders and adds or deletes them through Reminders, which stores them and
 * schedules them. The screen keeps its own state list, loaded once, and changes it only after the
 * matching Reminders call succeeds, so the two stay in step. Reminders.add also validates the
 * input: a null result means the time was rejected, and the screen shows an error. A returned
 * reminder clears both inputs and, on Android 13 and later, triggers a request for
 * POST_NOTIFICATIONS if it is not yet granted.
 */
package com.velnomex.connect.ui.screens.settings

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.velnomex.connect.data.Reminders
import com.velnomex.connect.ui.components.OhdScaffold

/** Daily reminder times with labels; each is scheduled as an alarm that posts a notification. */
@Composable
fun RemindersSettingsScreen(contentPadding: PaddingValues, onBack: () -> Unit) {
    val ctx = LocalContext.current
    // The loaded reminders are spread into a state list, so adds and deletes cause recomposition.
    // remember means they are loaded only once each time the screen enters composition.
    val reminders = remember { mutableStateListOf(*Reminders.load(ctx).toTypedArray()) }
    var time by remember { mutableStateOf("") }
    var label by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // The result callback is empty: the reminder stays added whether or not the permission is
    // granted.
    val askPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    OhdScaffold(title = "Reminders", onBack = onBack, contentPadding = contentPadding) { inner ->
        LazyColumn(modifier = Modifier.padding(inner).padding(horizontal = 16.dp)) {
            items(reminders.toList(), key = { it.id }) { r ->
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("${r.time}  ${r.label}", modifier = Modifier.weight(1f))
                    // The reminder is removed from Reminders first and only then from the row
                    // list.
                    TextButton(onClick = { Reminders.remove(ctx, r); reminders.remove(r) }) { Text("Delete") }
                }
            }
            item {
                OutlinedTextField(value = time, onValueChange = { time = it }, label = { Text("Time (HH:mm)") }, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(value = label, onValueChange = { label = it }, label = { Text("Label") }, modifier = Modifier.fillMaxWidth())
                // The error stays shown until the next add attempt either replaces it or clears
                // it.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                Button(
                    onClick = {
                        val r = Reminders.add(ctx, time, label)
                        error = if (r == null) "Enter a time as HH:mm" else null
                        if (r != null) {
                            // The list gets the reminder returned by Reminders.add, not the raw
                            // inputs, so its id is the key of the new row.
                            reminders.add(r)
                            time = ""
                            label = ""
                            // Android 13+ drops notifications until the user allows them.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                                ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                            ) {
                                askPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }
                        }
                    },
                    modifier = Modifier.padding(vertical = 8.dp),
                ) { Text("Add reminder") }
            }
        }
    }
}
