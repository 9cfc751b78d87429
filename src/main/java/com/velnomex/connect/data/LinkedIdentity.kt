package com.velnomex.connect.data

/**
 * One external identity linked to the user.
 */
data class LinkedIdentity(
    val provider: String,
    val sub: String,
    val displayLabel: String?,
    val linkedAtMs: Long,
)
