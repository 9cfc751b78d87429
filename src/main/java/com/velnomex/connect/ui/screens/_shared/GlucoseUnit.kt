package com.velnomex.connect.ui.screens._shared

/**
 * Glucose unit, with the label shown to the user.
 */
enum class GlucoseUnit(val label: String) {
    /**
     * Each unit carries only its display label, with no conversion factor.
     */
    MmolPerL("mmol/L"),
    MgPerDl("mg/dL"),
}
