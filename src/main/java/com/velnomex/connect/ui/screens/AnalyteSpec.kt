package com.velnomex.connect.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * Rendering config for one urine analyte.
 */
internal data class AnalyteSpec(
    val analyte: UrineAnalyte,
    val name: String,
    val swatches: List<Color>,
    val captionLow: String? = null,
    val captionHigh: String? = null,
    /** Initial selection index; null means nothing is selected. */
    val defaultIndex: Int?,
    /** Text labels for the analyte's values. */
    val valueLabels: List<String>,
    /** Index of the healthy reference value, or null if there is none. */
    val healthyValueIndex: Int? = null,
)
