/*
 * Nine constants, whose declaration order fixes their ordinals and their iteration order.
 */
package com.velnomex.connect.ui.screens.settings

/** Sub-destinations of Settings. */
enum class SettingsDestination {
    Storage,
    Access,
    Forms,
    Food,
    HealthConnect,
    Activities,
    Reminders,
    Cord,
    About,
}
