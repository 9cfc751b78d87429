package com.velnomex.connect.ui.screens.cord

/** A rendered chart block attached to an assistant message. */
data class ChatChart(val title: String, val caption: String)
