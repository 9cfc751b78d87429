/*
 * Converts a ChannelValueDto to and from a byte buffer field by field. read rebuilds it from seven
 * values taken in a fixed order, and write emits the same seven values in that same order.
 * allocationSize adds up their encoded sizes so the buffer can be sized before writing.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypeChannelValueDto: FfiConverterRustBuffer<ChannelValueDto> {
    override fun read(buf: ByteBuffer): ChannelValueDto {
        // Arguments are positional, so this order must match both the constructor's parameter
        // order and the order write uses. The five optional slots can each be present or absent on
        // their own, independently of valueKind.
        return ChannelValueDto(
            FfiConverterString.read(buf),
            FfiConverterTypeValueKind.read(buf),
            FfiConverterOptionalDouble.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalInt.read(buf),
        )
    }

    override fun allocationSize(value: ChannelValueDto) = (
            FfiConverterString.allocationSize(value.`channelPath`) +
            FfiConverterTypeValueKind.allocationSize(value.`valueKind`) +
            FfiConverterOptionalDouble.allocationSize(value.`realValue`) +
            FfiConverterOptionalLong.allocationSize(value.`intValue`) +
            FfiConverterOptionalBoolean.allocationSize(value.`boolValue`) +
            FfiConverterOptionalString.allocationSize(value.`textValue`) +
            FfiConverterOptionalInt.allocationSize(value.`enumOrdinal`)
    )

    override fun write(value: ChannelValueDto, buf: ByteBuffer) {
            FfiConverterString.write(value.`channelPath`, buf)
            FfiConverterTypeValueKind.write(value.`valueKind`, buf)
            FfiConverterOptionalDouble.write(value.`realValue`, buf)
            FfiConverterOptionalLong.write(value.`intValue`, buf)
            FfiConverterOptionalBoolean.write(value.`boolValue`, buf)
            FfiConverterOptionalString.write(value.`textValue`, buf)
            FfiConverterOptionalInt.write(value.`enumOrdinal`, buf)
    }
}
