/*
 * Holds one entry's id, display label and secondary text as immutable values.
 */
package com.velnomex.connect.ui.screens._shared

internal data class CordModel(
    val id: String,
    val label: String,
    val sub: String,
)
