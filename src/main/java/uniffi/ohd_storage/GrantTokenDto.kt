package uniffi.ohd_storage

/**
 * Token and share URL for a grant.
 */
data class GrantTokenDto (
    /**
     * ULID of the grant.
     */
    var `grantUlid`: kotlin.String, 
    /**
     * Grant token.
     */
    var `token`: kotlin.String, 
    /**
     * Share URL for the grant.
     */
    var `shareUrl`: kotlin.String
) {
    /**
     * The generated toString prints every field, token included. The empty companion allows
     * extensions on GrantTokenDto.
     */
    companion object
}
