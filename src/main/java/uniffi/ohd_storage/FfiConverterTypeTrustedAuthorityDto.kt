/*
 * Turns a TrustedAuthorityDto into bytes in a buffer and back again. The fields are a string, two
 * optional strings and a boolean, always in that order.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

internal object FfiConverterTypeTrustedAuthorityDto: FfiConverterRustBuffer<TrustedAuthorityDto> {
    override fun read(buf: ByteBuffer): TrustedAuthorityDto {
        return TrustedAuthorityDto(
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Gives the number of bytes write will produce, summed field by field, so the buffer can be
     * allocated first.
     */
    override fun allocationSize(value: TrustedAuthorityDto) = (
            FfiConverterString.allocationSize(value.`label`) +
            FfiConverterOptionalString.allocationSize(value.`scope`) +
            FfiConverterOptionalString.allocationSize(value.`publicKeyPem`) +
            FfiConverterBoolean.allocationSize(value.`isDefault`)
    )

    /**
     * The field order here must match read, because read takes the fields back by position alone.
     */
    override fun write(value: TrustedAuthorityDto, buf: ByteBuffer) {
        FfiConverterString.write(value.`label`, buf)
        FfiConverterOptionalString.write(value.`scope`, buf)
        FfiConverterOptionalString.write(value.`publicKeyPem`, buf)
        FfiConverterBoolean.write(value.`isDefault`, buf)
    }
}
