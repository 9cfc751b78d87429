/*
 * Shows the key the store was opened with, as four-character groups the owner can write down, and
 * offers a Copy button that puts the ungrouped key on the clipboard. The caller supplies the title
 * and the label of the final button, so the screen can close different flows through onDone.
 */
package com.velnomex.connect.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.velnomex.connect.data.OhdStorageHolder
import com.velnomex.connect.ui.components.OhdScaffold

/** The key the store was created with, in groups of four characters the owner can copy. */
@Composable
fun RecoveryCodeScreen(
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    onDone: () -> Unit,
    title: String,
    doneLabel: String,
) {
    val ctx = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Read once when the screen enters composition and reused on recomposition.
    val key = remember { OhdStorageHolder.keyHex(ctx) }
    // Set true by Copy and never reset while the screen stays shown.
    var copied by remember { mutableStateOf(false) }
    OhdScaffold(title = title, onBack = onBack, contentPadding = contentPadding) { inner ->
        Column(modifier = Modifier.padding(inner).padding(16.dp)) {
            Text("Keep this code somewhere safe. Without it the data in your store cannot be opened again.")
            SelectionContainer(modifier = Modifier.padding(vertical = 16.dp)) {
                // chunked(4) splits the key into groups of four, so "a1b2c3d4e5" shows as "a1b2
                // c3d4 e5", with a shorter last group. The spaces are only for display.
                // SelectionContainer lets the owner select the text as well.
                Text(key.chunked(4).joinToString(" "), fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.titleMedium)
            }
            OutlinedButton(onClick = {
                // The plain key, as the store takes it back.
                clipboard.setText(AnnotatedString(key))
                copied = true
            }) { Text("Copy") }
            // Only confirms that Copy was pressed. The clipboard is not read back.
            if (copied) Text("Copied to the clipboard", style = MaterialTheme.typography.bodySmall)
            // Calls onDone directly and does not check whether the key was copied.
            Button(onClick = onDone, modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) { Text(doneLabel) }
        }
    }
}
