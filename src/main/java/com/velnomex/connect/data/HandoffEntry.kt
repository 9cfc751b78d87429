package com.velnomex.connect.data

/**
 * One handoff entry.
 *
 * [authorityLabel] is the destination's user-visible name.
 * [toAuthority] is the destination authority, or null when unknown.
 * [tsMs] is the entry's timestamp in epoch milliseconds.
 */
data class HandoffEntry(
    val authorityLabel: String,
    val tsMs: Long,
    val toAuthority: String?,
)
