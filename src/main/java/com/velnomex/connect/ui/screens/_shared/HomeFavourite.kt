package com.velnomex.connect.ui.screens._shared

import androidx.compose.ui.graphics.vector.ImageVector
import com.velnomex.connect.ui.icons.OhdIcons

/**
 * Freeform "favourite" pill for the Home tile grid.
 *
 * The [iconKey] is a small string used to resolve back to an [ImageVector], so the icon is
 * kept separately from the vector itself. Adding new keys = a new branch in [resolveIcon].
 */
internal data class HomeFavourite(
    val label: String,
    val kind: String,
    val iconKey: String,
) {
    /**
     * Resolve the [iconKey] back to its [ImageVector]. Unknown keys fall back to activity.
     */
    fun resolveIcon(): ImageVector =
        when (iconKey) {
            "activity" -> OhdIcons.Activity
            "thermometer" -> OhdIcons.Thermometer
            "droplets" -> OhdIcons.Droplets
            "heart_pulse" -> OhdIcons.HeartPulse
            "favorite" -> OhdIcons.HeartPulse
            else -> OhdIcons.Activity
        }
}
