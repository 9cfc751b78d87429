/*
 * Immutable value holder of seven fields; equals, hashCode, toString and copy come from being a
 * data class.
 */
package com.velnomex.connect.data

data class PendingSummary(
    val ulid: String,
    val submittingGrantUlid: String,
    val submittingGrantLabel: String,
    val eventType: String,
    val keyChannelDisplay: String,
    val submittedAtMs: Long,
    val status: String,
)
