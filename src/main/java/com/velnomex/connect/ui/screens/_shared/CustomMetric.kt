package com.velnomex.connect.ui.screens._shared

/**
 * A registered custom measurement.
 */
internal data class CustomMetric(
    val namespace: String,
    val name: String,
    val description: String,
    val valueType: CustomMetricValueType,
    val unit: String?,
)
