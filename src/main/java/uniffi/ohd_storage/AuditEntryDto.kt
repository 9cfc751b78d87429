/*
 * Holds one audit record: a millisecond timestamp, actor type, action and result, with nullable
 * query details, row counts and reason.
 */
package uniffi.ohd_storage

data class AuditEntryDto(
    var `tsMs`: kotlin.Long,
    var `actorType`: kotlin.String,
    var `action`: kotlin.String,
    var `queryKind`: kotlin.String?,
    var `queryParamsJson`: kotlin.String?,
    var `rowsReturned`: kotlin.Long?,
    var `rowsFiltered`: kotlin.Long?,
    var `result`: kotlin.String,
    var `reason`: kotlin.String?
) {
    companion object
}
