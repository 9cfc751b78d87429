package com.velnomex.connect.ui.screens

/** Amount choice; exactly one option is selected at a time. */
internal sealed interface AmountSelection {
    /** Full package. */
    data object Package : AmountSelection
    /** One portion. */
    data object Portion : AmountSelection
    /** Custom amount as typed text. */
    data class Custom(val text: String) : AmountSelection
}
