/*
 * Pairs each allowed custom metric value kind with its display label and storage key.
 */
package com.velnomex.connect.ui.screens._shared

internal enum class CustomMetricValueType(val label: String, val storageKey: String) {
    Real("Real (decimal)", "real"),
    Int("Integer", "int"),
    Text("Text", "text"),
}
