package com.velnomex.connect.ui.components

/** Action shown in a top bar. */
data class TopBarAction(
    val label: String,
    val onClick: () -> Unit,
    val enabled: Boolean = true,
)
