/*
 * Converts a PendingEventDto to and from a byte buffer by chaining each field's converter in a
 * fixed order, ending with the nested event, which FfiConverterTypeEventDto handles.
 * allocationSize sums the same eight field sizes that write then emits, and read consumes them in
 * that order to call the constructor by position.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypePendingEventDto: FfiConverterRustBuffer<PendingEventDto> {
    override fun read(buf: ByteBuffer): PendingEventDto {
        // The arguments are positional, so this sequence must match write exactly. Several String
        // slots and the two Long slots could be swapped without any type error.
        return PendingEventDto(
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterTypeEventDto.read(buf),
            )
    }

    override fun allocationSize(value: PendingEventDto) = (
            FfiConverterString.allocationSize(value.`ulid`) +
            FfiConverterLong.allocationSize(value.`submittedAtMs`) +
            FfiConverterOptionalString.allocationSize(value.`submittingGrantUlid`) +
            FfiConverterString.allocationSize(value.`status`) +
            FfiConverterOptionalLong.allocationSize(value.`reviewedAtMs`) +
            FfiConverterOptionalString.allocationSize(value.`rejectionReason`) +
            FfiConverterLong.allocationSize(value.`expiresAtMs`) +
            FfiConverterTypeEventDto.allocationSize(value.`event`)
    )

    override fun write(value: PendingEventDto, buf: ByteBuffer) {
            FfiConverterString.write(value.`ulid`, buf)
            FfiConverterLong.write(value.`submittedAtMs`, buf)
            FfiConverterOptionalString.write(value.`submittingGrantUlid`, buf)
            FfiConverterString.write(value.`status`, buf)
            FfiConverterOptionalLong.write(value.`reviewedAtMs`, buf)
            FfiConverterOptionalString.write(value.`rejectionReason`, buf)
            FfiConverterLong.write(value.`expiresAtMs`, buf)
            // Written last to match the final read, so the nested event's bytes close the record.
            FfiConverterTypeEventDto.write(value.`event`, buf)
    }
}
