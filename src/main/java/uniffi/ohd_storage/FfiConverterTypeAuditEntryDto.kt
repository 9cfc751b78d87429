/*
 * Serializes an audit entry to and from a flat byte buffer by passing each of its nine fields, in
 * a fixed order, to the long, string and optional converters. read, allocationSize and write must
 * list the fields in the same order; swapping two lines in only one of them shifts every later
 * field and misreads the rest of the buffer.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypeAuditEntryDto: FfiConverterRustBuffer<AuditEntryDto> {
    override fun read(buf: ByteBuffer): AuditEntryDto {
        return AuditEntryDto(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * Gives an upper bound, not an exact size: each string field counts 4 length bytes plus 3 per
     * UTF-16 unit, so an action of "read" reserves 16 bytes while write emits only 8.
     */
    override fun allocationSize(value: AuditEntryDto) = (
            FfiConverterLong.allocationSize(value.`tsMs`)
            + FfiConverterString.allocationSize(value.`actorType`)
            + FfiConverterString.allocationSize(value.`action`)
            + FfiConverterOptionalString.allocationSize(value.`queryKind`)
            + FfiConverterOptionalString.allocationSize(value.`queryParamsJson`)
            + FfiConverterOptionalLong.allocationSize(value.`rowsReturned`)
            + FfiConverterOptionalLong.allocationSize(value.`rowsFiltered`)
            + FfiConverterString.allocationSize(value.`result`)
            + FfiConverterOptionalString.allocationSize(value.`reason`)
    )

    override fun write(value: AuditEntryDto, buf: ByteBuffer) {
        FfiConverterLong.write(value.`tsMs`, buf)
        FfiConverterString.write(value.`actorType`, buf)
        FfiConverterString.write(value.`action`, buf)
        FfiConverterOptionalString.write(value.`queryKind`, buf)
        FfiConverterOptionalString.write(value.`queryParamsJson`, buf)
        FfiConverterOptionalLong.write(value.`rowsReturned`, buf)
        FfiConverterOptionalLong.write(value.`rowsFiltered`, buf)
        FfiConverterString.write(value.`result`, buf)
        FfiConverterOptionalString.write(value.`reason`, buf)
    }
}
