/*
 * Audit filter criteria; each field is nullable, so any criterion or the limit may stay unset.
 */
package uniffi.ohd_storage

data class AuditFilterDto(
    var `fromMs`: kotlin.Long?,
    var `toMs`: kotlin.Long?,
    var `actorType`: kotlin.String?,
    var `action`: kotlin.String?,
    var `result`: kotlin.String?,
    var `limit`: kotlin.Long?
) {
    companion object
}
