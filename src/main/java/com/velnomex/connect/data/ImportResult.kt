package com.velnomex.connect.data

/**
 * Outcome of a single import.
 *
 * @property secondsEmitted Number of seconds that were emitted.
 * @property skippedDuplicate `true` when the import was skipped as a duplicate.
 * @property error Reason the import failed; `null` on success.
 */
data class ImportResult(
    val secondsEmitted: Int,
    val skippedDuplicate: Boolean,
    val error: String?,
)
