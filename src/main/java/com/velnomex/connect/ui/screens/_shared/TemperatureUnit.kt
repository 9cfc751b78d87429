package com.velnomex.connect.ui.screens._shared

/** UI unit enum. */
enum class TemperatureUnit(val label: String) {
    /**
     * label is the short suffix, degree sign included, for each unit.
     */
    Celsius("°C"),
    Fahrenheit("°F"),
}
