/*
 * Encodes and decodes a GrantUpdateDto as its two optional fields placed back to back in a byte
 * buffer, label first and expiry second, with allocationSize summing the same two sizes that write
 * later fills.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypeGrantUpdateDto: FfiConverterRustBuffer<GrantUpdateDto> {
    override fun read(buf: ByteBuffer): GrantUpdateDto {
        return GrantUpdateDto(
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalLong.read(buf),
            )
    }

    override fun allocationSize(value: GrantUpdateDto) = (
            FfiConverterOptionalString.allocationSize(value.`granteeLabel`) +
            FfiConverterOptionalLong.allocationSize(value.`expiresAtMs`)
    )

    override fun write(value: GrantUpdateDto, buf: ByteBuffer) {
            FfiConverterOptionalString.write(value.`granteeLabel`, buf)
            FfiConverterOptionalLong.write(value.`expiresAtMs`, buf)
    }
}
