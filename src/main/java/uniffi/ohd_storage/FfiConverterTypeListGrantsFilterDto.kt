/*
 * Serializes a ListGrantsFilterDto by position: revoked flag, expired flag, optional grantee kind,
 * then optional limit. read, allocationSize and write must keep this order, because no field names
 * appear in the bytes.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypeListGrantsFilterDto: FfiConverterRustBuffer<ListGrantsFilterDto> {
    override fun read(buf: ByteBuffer): ListGrantsFilterDto {
        return ListGrantsFilterDto(
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalLong.read(buf),
            )
    }

    override fun allocationSize(value: ListGrantsFilterDto) = (
            FfiConverterBoolean.allocationSize(value.`includeRevoked`) +
            FfiConverterBoolean.allocationSize(value.`includeExpired`) +
            FfiConverterOptionalString.allocationSize(value.`granteeKind`) +
            FfiConverterOptionalLong.allocationSize(value.`limit`)
    )

    override fun write(value: ListGrantsFilterDto, buf: ByteBuffer) {
            // Both flags use the same encoding, so swapping these two writes, or the matching
            // reads, would silently exchange their meanings instead of failing.
            FfiConverterBoolean.write(value.`includeRevoked`, buf)
            FfiConverterBoolean.write(value.`includeExpired`, buf)
            FfiConverterOptionalString.write(value.`granteeKind`, buf)
            FfiConverterOptionalLong.write(value.`limit`, buf)
    }
}
