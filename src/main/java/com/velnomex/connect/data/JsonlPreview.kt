package com.velnomex.connect.data

/** First parsed records of a JSONL file, plus an optional estimate of the total record count. */
data class JsonlPreview(
    val paths: List<String>,
    val firstRecords: List<Map<String, Any>>,
    val totalRecordEstimate: Int?,
)
