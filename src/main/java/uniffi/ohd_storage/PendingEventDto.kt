/*
 * Holds a pending event with its status, an optional grant, review time and rejection reason, an
 * expiry time, and the wrapped EventDto.
 */
package uniffi.ohd_storage

data class PendingEventDto (
    var `ulid`: kotlin.String
    , 
    var `submittedAtMs`: kotlin.Long
    , 
    var `submittingGrantUlid`: kotlin.String?
    , 
    var `status`: kotlin.String
    , 
    var `reviewedAtMs`: kotlin.Long?
    , 
    var `rejectionReason`: kotlin.String?
    , 
    var `expiresAtMs`: kotlin.Long
    , 
    var `event`: EventDto
) {
    companion object
}
