package com.velnomex.connect.ui.screens.settings

/** One provider entry: id, title, help text and input placeholder. */
internal data class ProviderRow(
    val id: String,
    val title: String,
    val help: String,
    val placeholder: String,
)
