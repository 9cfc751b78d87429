/*
 * Converts an audit filter to and from a byte buffer, where every field is optional and goes
 * through the optional long and string converters. The order fromMs, toMs, actorType, action,
 * result, limit is the wire layout, so read, allocationSize and write must keep it identical.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

/**
 * All filter fields are optional.
 */
public object FfiConverterTypeAuditFilterDto: FfiConverterRustBuffer<AuditFilterDto> {
    override fun read(buf: ByteBuffer): AuditFilterDto {
        return AuditFilterDto(
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalLong.read(buf),
        )
    }

    override fun allocationSize(value: AuditFilterDto) = (
            FfiConverterOptionalLong.allocationSize(value.`fromMs`)
            + FfiConverterOptionalLong.allocationSize(value.`toMs`)
            + FfiConverterOptionalString.allocationSize(value.`actorType`)
            + FfiConverterOptionalString.allocationSize(value.`action`)
            + FfiConverterOptionalString.allocationSize(value.`result`)
            + FfiConverterOptionalLong.allocationSize(value.`limit`)
    )

    /**
     * Each optional converter is called even for null fields, so the count and order of entries
     * that read expects never depend on which filters the caller set.
     */
    override fun write(value: AuditFilterDto, buf: ByteBuffer) {
        FfiConverterOptionalLong.write(value.`fromMs`, buf)
        FfiConverterOptionalLong.write(value.`toMs`, buf)
        FfiConverterOptionalString.write(value.`actorType`, buf)
        FfiConverterOptionalString.write(value.`action`, buf)
        FfiConverterOptionalString.write(value.`result`, buf)
        FfiConverterOptionalLong.write(value.`limit`, buf)
    }
}
