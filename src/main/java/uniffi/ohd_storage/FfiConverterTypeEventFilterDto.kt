/*
 * Encodes an event query filter as eight fields in one fixed order used by read, allocationSize
 * and write alike. The range bounds and the limit are optional Longs, the type and source lists
 * are string sequences, and includeDeleted is a plain Boolean.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypeEventFilterDto: FfiConverterRustBuffer<EventFilterDto> {
    override fun read(buf: ByteBuffer): EventFilterDto {
        // fromMs and toMs share an encoding, and so do the three string lists. Swapping any such
        // pair in this argument list would decode cleanly but put values in the wrong fields, for
        // example eventTypesIn values landing in eventTypesNotIn.
        return EventFilterDto(
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterSequenceString.read(buf),
        )
    }

    override fun allocationSize(value: EventFilterDto) = (
            FfiConverterOptionalLong.allocationSize(value.`fromMs`) +
            FfiConverterOptionalLong.allocationSize(value.`toMs`) +
            FfiConverterSequenceString.allocationSize(value.`eventTypesIn`) +
            FfiConverterSequenceString.allocationSize(value.`eventTypesNotIn`) +
            FfiConverterBoolean.allocationSize(value.`includeDeleted`) +
            FfiConverterOptionalLong.allocationSize(value.`limit`) +
            FfiConverterOptionalString.allocationSize(value.`visibility`) +
            FfiConverterSequenceString.allocationSize(value.`sourceIn`)
    )

    /**
     * The write order must mirror the read order field for field.
     */
    override fun write(value: EventFilterDto, buf: ByteBuffer) {
            FfiConverterOptionalLong.write(value.`fromMs`, buf)
            FfiConverterOptionalLong.write(value.`toMs`, buf)
            FfiConverterSequenceString.write(value.`eventTypesIn`, buf)
            FfiConverterSequenceString.write(value.`eventTypesNotIn`, buf)
            FfiConverterBoolean.write(value.`includeDeleted`, buf)
            FfiConverterOptionalLong.write(value.`limit`, buf)
            FfiConverterOptionalString.write(value.`visibility`, buf)
            FfiConverterSequenceString.write(value.`sourceIn`, buf)
    }
}
