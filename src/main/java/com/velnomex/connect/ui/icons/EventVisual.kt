package com.velnomex.connect.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Bundles the icon + the tint used where an event type is rendered.
 */
data class EventVisual(val icon: ImageVector, val tint: Color)
