/*
 * Lists the two weight units, each with its display label.
 */
package com.velnomex.connect.ui.screens._shared

enum class WeightUnit(val label: String) {
    Kg("kg"),
    Lb("lb"),
}
