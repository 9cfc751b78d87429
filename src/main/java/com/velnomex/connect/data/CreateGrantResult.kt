package com.velnomex.connect.data

/**
 * Result of creating a grant: the new grant's ULID, its token and the share URL
 * the user can hand off to the grant recipient.
 */
data class CreateGrantResult(
    val grantUlid: String,
    val token: String,
    /** Share URL the owner passes on to the grantee. */
    val shareUrl: String,
)
