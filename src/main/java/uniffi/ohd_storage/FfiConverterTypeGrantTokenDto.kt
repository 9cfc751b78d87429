/*
 * Carries a GrantTokenDto across the UniFFI boundary as three strings written in the order
 * grantUlid, token, shareUrl. allocationSize sums their sizes ahead of write. read consumes them
 * in that order and passes them to the constructor by position, so all three methods must keep the
 * order aligned.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypeGrantTokenDto: FfiConverterRustBuffer<GrantTokenDto> {
    override fun read(`buf`: ByteBuffer): GrantTokenDto {
        return GrantTokenDto(
            FfiConverterString.read(`buf`),
            FfiConverterString.read(`buf`),
            FfiConverterString.read(`buf`),
        )
    }

    override fun allocationSize(value: GrantTokenDto) = (
            FfiConverterString.allocationSize(value.`grantUlid`) +
            FfiConverterString.allocationSize(value.`token`) +
            FfiConverterString.allocationSize(value.`shareUrl`)
    )

    override fun write(value: GrantTokenDto, buf: ByteBuffer) {
            FfiConverterString.write(value.`grantUlid`, buf)
            FfiConverterString.write(value.`token`, buf)
            FfiConverterString.write(value.`shareUrl`, buf)
    }
}
