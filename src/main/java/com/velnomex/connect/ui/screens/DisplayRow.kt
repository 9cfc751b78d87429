package com.velnomex.connect.ui.screens

/**
 * Single rendered feed row.
 *
 * @property primary  Headline string (e.g. `"Oatmeal"`).
 * @property secondary  Optional sub-line (e.g. `"📷 2 photos"`), or `null`.
 * @property meta  Right-aligned meta text (e.g. date, age).
 */
data class DisplayRow(
    val primary: String,
    val secondary: String?,
    val meta: String,
)
