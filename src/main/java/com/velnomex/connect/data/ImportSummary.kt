package com.velnomex.connect.data

/**
 * Aggregate result of an import run: how many items were emitted, how
 * many errors occurred, and the first error message, if any.
 */
data class ImportSummary(
    val emitted: Int,
    val errors: Int,
    val firstError: String?,
)
