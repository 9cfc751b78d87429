package com.velnomex.connect.ui.screens._shared

/** Offset applied to the event time. */
internal enum class TimeOffset(val label: String, val offsetMs: Long) {
    Now("Now", 0L),
    /**
     * Offsets are negative milliseconds, so 5 min gives -5 × 60,000 = -300,000.
     */
    FiveMin("5 min ago", -5L * 60_000L),
    ThirtyMin("30 min ago", -30L * 60_000L),
    OneHour("1 h ago", -60L * 60_000L),
}
