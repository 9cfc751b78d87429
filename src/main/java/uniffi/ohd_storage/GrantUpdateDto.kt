/*
 * Carries a grant's new label and expiry, both nullable, for updateGrant.
 */
package uniffi.ohd_storage

/**
 * Mutable grant fields.
 */
data class GrantUpdateDto(
    var granteeLabel: kotlin.String?,
    var expiresAtMs: kotlin.Long?,
) {
    companion object
}
