/*
 * Three chat entry kinds: user text, assistant text with an optional chart, and error text.
 */
package com.velnomex.connect.ui.screens.cord

/** UI chat message model. */
sealed interface ChatMessage {
    data class User(val text: String) : ChatMessage
    data class Assistant(val text: String, val chart: ChatChart? = null) : ChatMessage
    data class Error(val text: String) : ChatMessage
}
