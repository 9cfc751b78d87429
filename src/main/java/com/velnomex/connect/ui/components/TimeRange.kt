package com.velnomex.connect.ui.components

/**
 * Selectable time ranges, each with a display label.
 */
enum class TimeRange(val label: String) {
    /**
     * Declaration order fixes each entry's ordinal and its position in entries.
     */
    Today("Today"),
    Week("Week"),
    Month("Month"),
    Year("Year"),
}
