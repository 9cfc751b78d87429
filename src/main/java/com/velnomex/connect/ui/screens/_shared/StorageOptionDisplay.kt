/*
 * Pairs a StorageOption with the icon, title and description shown for it.
 */
package com.velnomex.connect.ui.screens._shared

import androidx.compose.ui.graphics.vector.ImageVector

data class StorageOptionDisplay(
    val option: StorageOption,
    val icon: ImageVector,
    val title: String,
    val description: String,
)
