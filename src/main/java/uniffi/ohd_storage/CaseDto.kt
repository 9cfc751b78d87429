/*
 * Mutable data class carrying one case record: times are millisecond Longs, the end time may be
 * null, and linked cases and the opening grant are referenced by ulid strings.
 */
package uniffi.ohd_storage

/**
 * Full case row.
 */
data class CaseDto (
    var `ulid`: kotlin.String, 
    var `caseType`: kotlin.String, 
    var `caseLabel`: kotlin.String?, 
    var `startedAtMs`: kotlin.Long, 
    var `endedAtMs`: kotlin.Long?, 
    var `parentCaseUlid`: kotlin.String?, 
    var `predecessorCaseUlid`: kotlin.String?, 
    var `openingAuthorityGrantUlid`: kotlin.String?, 
    var `inactivityCloseAfterH`: kotlin.Int?, 
    var `lastActivityAtMs`: kotlin.Long
) {
    companion object
}
