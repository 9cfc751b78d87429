/*
 * Writes the store's full export to a timestamped JSON file under the app's private files
 * directory and reports where it went. The screen's button calls exportToFile, then keeps the
 * written file in state so its path and size stay shown. Failures surface only as a toast.
 */
package com.velnomex.connect.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.OhdStorageHolder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Writes the store's full export to files/exports/ohd-export-<time>.json and returns the file. */
internal fun exportToFile(ctx: Context, nowMs: Long = System.currentTimeMillis()): File {
    // The stamp uses the device time zone to the second, so two exports within the same second get
    // one name and the later write replaces the earlier file.
    val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).format(Date(nowMs))
    // mkdirs creates the exports directory on first use and does nothing once it exists.
    val file = File(File(ctx.filesDir, "exports").apply { mkdirs() }, "ohd-export-$stamp.json")
    // The export is held as one byte array and written in a single call.
    file.writeBytes(OhdStorageHolder.storage.exportAll())
    return file
}

@Composable
fun ExportContent(contentPadding: PaddingValues, toast: (String) -> Unit) {
    val ctx = LocalContext.current
    var written by remember { mutableStateOf<File?>(null) }
    Column(modifier = Modifier.padding(contentPadding).padding(16.dp)) {
        Text("Exports every event, grant, case and audit entry of the store as one JSON file in the app's files.")
        Button(
            onClick = {
                runCatching { exportToFile(ctx) }
                    .onSuccess {
                        written = it
                        toast("Exported to ${it.path}")
                    }
                    .onFailure { toast("Export failed: ${it.message}") }
            },
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        ) { Text("Export all data") }
        // The size is read from the file on each recomposition.
        written?.let { Text("Written to ${it.path} (${it.length()} bytes)") }
    }
}
