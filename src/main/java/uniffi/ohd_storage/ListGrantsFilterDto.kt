/*
 * Filter for listGrants: two required inclusion flags, plus nullable grantee kind and limit.
 */
package uniffi.ohd_storage

/**
 * Filter for [`OhdStorage::list_grants`].
 */
data class ListGrantsFilterDto(
    var includeRevoked: kotlin.Boolean,
    var includeExpired: kotlin.Boolean,
    var granteeKind: kotlin.String?,
    var limit: kotlin.Long?,
) {
    companion object
}
