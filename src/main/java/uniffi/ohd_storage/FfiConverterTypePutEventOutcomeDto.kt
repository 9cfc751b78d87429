/*
 * Encodes a PutEventOutcomeDto as five fields back to back: outcome, ulid, timestamp, error code
 * and error message. allocationSize sums those sizes for write to fill.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypePutEventOutcomeDto: FfiConverterRustBuffer<PutEventOutcomeDto> {
    override fun read(buf: ByteBuffer): PutEventOutcomeDto {
        // Four of the five arguments are Strings, so these reads rely only on position. This order
        // must mirror write, or outcome, ulid and error text would be silently mixed up.
        return PutEventOutcomeDto(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            )
    }

    override fun allocationSize(value: PutEventOutcomeDto) = (
            FfiConverterString.allocationSize(value.`outcome`) +
            FfiConverterString.allocationSize(value.`ulid`) +
            FfiConverterLong.allocationSize(value.`timestampMs`) +
            FfiConverterString.allocationSize(value.`errorCode`) +
            FfiConverterString.allocationSize(value.`errorMessage`)
    )

    override fun write(value: PutEventOutcomeDto, buf: ByteBuffer) {
            FfiConverterString.write(value.`outcome`, buf)
            FfiConverterString.write(value.`ulid`, buf)
            FfiConverterLong.write(value.`timestampMs`, buf)
            FfiConverterString.write(value.`errorCode`, buf)
            FfiConverterString.write(value.`errorMessage`, buf)
    }
}
