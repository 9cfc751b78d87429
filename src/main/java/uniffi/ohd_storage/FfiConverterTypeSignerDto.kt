/*
 * Turns a SignerDto into bytes in a buffer and back again. It uses six fields in a fixed order:
 * four strings, then a long, then an optional long.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

internal object FfiConverterTypeSignerDto: FfiConverterRustBuffer<SignerDto> {
    override fun read(buf: ByteBuffer): SignerDto {
        return SignerDto(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterOptionalLong.read(buf),
        )
    }

    /**
     * Adds up the encoded size of each field so the caller can size the buffer before write fills
     * it. It must list the same fields as write does.
     */
    override fun allocationSize(value: SignerDto) = (
            FfiConverterString.allocationSize(value.`signerKid`) +
            FfiConverterString.allocationSize(value.`signerLabel`) +
            FfiConverterString.allocationSize(value.`sigAlg`) +
            FfiConverterString.allocationSize(value.`publicKeyPem`) +
            FfiConverterLong.allocationSize(value.`registeredAtMs`) +
            FfiConverterOptionalLong.allocationSize(value.`revokedAtMs`)
    )

    /**
     * Writes the fields in exactly the order that read takes them back. Changing the order on
     * either side would shift every later field.
     */
    override fun write(value: SignerDto, buf: ByteBuffer) {
        FfiConverterString.write(value.`signerKid`, buf)
        FfiConverterString.write(value.`signerLabel`, buf)
        FfiConverterString.write(value.`sigAlg`, buf)
        FfiConverterString.write(value.`publicKeyPem`, buf)
        FfiConverterLong.write(value.`registeredAtMs`, buf)
        FfiConverterOptionalLong.write(value.`revokedAtMs`, buf)
    }
}
