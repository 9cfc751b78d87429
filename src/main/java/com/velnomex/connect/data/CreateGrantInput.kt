package com.velnomex.connect.data

/**
 * Input for creating a grant.
 *
 * `expiresAtMs == null` means the grant carries no expiry.
 */
data class CreateGrantInput(
    val granteeLabel: String,
    val granteeKind: String,
    val purpose: String? = null,
    val approvalMode: String,
    val defaultAction: String,
    /** Optional grant expiry in Unix ms. */
    val expiresAtMs: Long? = null,
    /** Event types this grantee may read. */
    val readEventTypes: List<String> = emptyList(),
    /** Event types this grantee may write. */
    val writeEventTypes: List<String> = emptyList(),
    /** Writes that land without owner approval. */
    val autoApproveEventTypes: List<String> = emptyList(),
    /** Sensitivity classes to deny. */
    val denySensitivityClasses: List<String> = emptyList(),
    val notifyOnAccess: Boolean = false,
    val stripNotes: Boolean = false,
    val aggregationOnly: Boolean = false,
)
