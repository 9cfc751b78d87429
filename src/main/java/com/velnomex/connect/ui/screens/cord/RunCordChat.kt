/*
 * Runs one assistant turn, appending each reply to messages and showing the active tool name in
 * toolStatus meanwhile.
 */
package com.velnomex.connect.ui.screens.cord

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.velnomex.connect.data.CordRunner

/** Drive one assistant turn through [CordRunner], wiring tool status into the chat. */
internal suspend fun runCordChat(
    ctx: Context,
    historySnapshot: List<CordRunner.UiMessage>,
    messages: SnapshotStateList<ChatMessage>,
    toolStatus: MutableState<String?>,
    thinking: MutableState<Boolean>,
) {
    val result = CordRunner.ask(
        ctx,
        historySnapshot,
        { text ->
            messages += ChatMessage.Assistant(text)
            // Assistant text clears any running-tool label.
            toolStatus.value = null
        },
        { name -> toolStatus.value = "Running $name…" },
    )
    // A null error message falls back to a generic text.
    result.onFailure { err ->
        messages += ChatMessage.Error(err.message ?: "Request failed.")
    }
    // Reset after either outcome ends the thinking indicator and clears leftover tool labels.
    thinking.value = false
    toolStatus.value = null
}
