/*
 * Pairs one case with its list of audit entries.
 */
package uniffi.ohd_storage

data class CaseDetailDto(
    var `case`: CaseDto,
    var `audit`: List<AuditEntryDto>
) {
    companion object
}
