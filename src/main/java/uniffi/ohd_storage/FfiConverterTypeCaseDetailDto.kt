/*
 * Serializes a case together with its audit trail as one record: the case's fields come first,
 * followed directly by the audit entry sequence, and read relies on that same order.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypeCaseDetailDto: FfiConverterRustBuffer<CaseDetailDto> {
    override fun read(buf: ByteBuffer): CaseDetailDto {
        return CaseDetailDto(
            FfiConverterTypeCaseDto.read(buf),
            FfiConverterSequenceTypeAuditEntryDto.read(buf),
        )
    }

    override fun allocationSize(value: CaseDetailDto) = (
            FfiConverterTypeCaseDto.allocationSize(value.`case`)
            + FfiConverterSequenceTypeAuditEntryDto.allocationSize(value.`audit`)
    )

    override fun write(value: CaseDetailDto, buf: ByteBuffer) {
        FfiConverterTypeCaseDto.write(value.`case`, buf)
        FfiConverterSequenceTypeAuditEntryDto.write(value.`audit`, buf)
    }
}
