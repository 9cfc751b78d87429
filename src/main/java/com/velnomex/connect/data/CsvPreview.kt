package com.velnomex.connect.data

/**
 * Preview of a CSV file.
 *
 * @property headers          Column names from the header row.
 * @property firstRows        First data rows; each inner list aligns with [headers].
 * @property totalRowEstimate Approximate total row count, or null when unknown.
 */
data class CsvPreview(
    val headers: List<String>,
    val firstRows: List<List<String>>,
    val totalRowEstimate: Int?,
)
