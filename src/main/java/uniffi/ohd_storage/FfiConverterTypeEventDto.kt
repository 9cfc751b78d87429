/*
 * Converts an EventDto to and from a byte buffer using nine fields in a fixed order shared by
 * read, allocationSize and write. The channels list nests the channel-value encoding, so each
 * event carries its values inline and its size grows with them.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypeEventDto: FfiConverterRustBuffer<EventDto> {
    override fun read(buf: ByteBuffer): EventDto {
        // timestampMs is a required Long while durationMs and deletedAtMs are optional Longs. The
        // two Long encodings therefore must not be swapped between these positions.
        return EventDto(
            FfiConverterString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeChannelValueDto.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: EventDto) = (
            FfiConverterString.allocationSize(value.`ulid`) +
            FfiConverterLong.allocationSize(value.`timestampMs`) +
            FfiConverterOptionalLong.allocationSize(value.`durationMs`) +
            FfiConverterString.allocationSize(value.`eventType`) +
            FfiConverterSequenceTypeChannelValueDto.allocationSize(value.`channels`) +
            FfiConverterOptionalString.allocationSize(value.`notes`) +
            FfiConverterOptionalString.allocationSize(value.`source`) +
            FfiConverterOptionalLong.allocationSize(value.`deletedAtMs`) +
            FfiConverterBoolean.allocationSize(value.`topLevel`)
    )

    /**
     * Fields are written in exactly the order read consumes them; reordering either side without
     * the other corrupts every field after the change.
     */
    override fun write(value: EventDto, buf: ByteBuffer) {
            FfiConverterString.write(value.`ulid`, buf)
            FfiConverterLong.write(value.`timestampMs`, buf)
            FfiConverterOptionalLong.write(value.`durationMs`, buf)
            FfiConverterString.write(value.`eventType`, buf)
            FfiConverterSequenceTypeChannelValueDto.write(value.`channels`, buf)
            FfiConverterOptionalString.write(value.`notes`, buf)
            FfiConverterOptionalString.write(value.`source`, buf)
            FfiConverterOptionalLong.write(value.`deletedAtMs`, buf)
            FfiConverterBoolean.write(value.`topLevel`, buf)
    }
}
