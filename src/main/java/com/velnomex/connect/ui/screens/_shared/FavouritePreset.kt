/*
 * Bundles a favourite's label, kind and icon key together with its resolved vector icon.
 */
package com.velnomex.connect.ui.screens._shared

import androidx.compose.ui.graphics.vector.ImageVector

internal data class FavouritePreset(
    val label: String,
    val kind: String,
    val iconKey: String,
    val icon: ImageVector,
)
