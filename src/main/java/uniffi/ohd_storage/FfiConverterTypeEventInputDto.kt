/*
 * Moves an EventInputDto across the UniFFI boundary by encoding its thirteen fields one after
 * another into a ByteBuffer and decoding them back in the same order. read rebuilds the object by
 * passing each decoded value to the constructor by position. allocationSize adds up the encoded
 * size of every field so a buffer can be sized before write is called. write then emits the fields
 * in that same sequence. The three methods must list the fields identically, because the bytes
 * carry no field names.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypeEventInputDto: FfiConverterRustBuffer<EventInputDto> {
    override fun read(`buf`: ByteBuffer): EventInputDto {
        // Kotlin evaluates these arguments left to right, and each read advances buf's position,
        // so the nth read consumes the nth field written. The constructor's parameters must follow
        // this same order. Otherwise values land in the wrong properties without any error, for
        // example deviceId and appName trading places, since both are optional strings.
        return EventInputDto(
            FfiConverterLong.read(`buf`),
            FfiConverterOptionalLong.read(`buf`),
            FfiConverterOptionalInt.read(`buf`),
            FfiConverterOptionalString.read(`buf`),
            FfiConverterString.read(`buf`),
            FfiConverterSequenceTypeChannelValueDto.read(`buf`),
            FfiConverterOptionalString.read(`buf`),
            FfiConverterOptionalString.read(`buf`),
            FfiConverterOptionalString.read(`buf`),
            FfiConverterOptionalString.read(`buf`),
            FfiConverterOptionalString.read(`buf`),
            FfiConverterOptionalString.read(`buf`),
            FfiConverterOptionalBoolean.read(`buf`),
        )
    }

    /**
     * This must count exactly the bytes write produces. If it comes up short, write runs out of
     * remaining space in the ByteBuffer and throws a BufferOverflowException.
     */
    override fun allocationSize(value: EventInputDto) = (
            FfiConverterLong.allocationSize(value.`timestampMs`) +
            FfiConverterOptionalLong.allocationSize(value.`durationMs`) +
            FfiConverterOptionalInt.allocationSize(value.`tzOffsetMinutes`) +
            FfiConverterOptionalString.allocationSize(value.`tzName`) +
            FfiConverterString.allocationSize(value.`eventType`) +
            FfiConverterSequenceTypeChannelValueDto.allocationSize(value.`channels`) +
            FfiConverterOptionalString.allocationSize(value.`deviceId`) +
            FfiConverterOptionalString.allocationSize(value.`appName`) +
            FfiConverterOptionalString.allocationSize(value.`appVersion`) +
            FfiConverterOptionalString.allocationSize(value.`source`) +
            FfiConverterOptionalString.allocationSize(value.`sourceId`) +
            FfiConverterOptionalString.allocationSize(value.`notes`) +
            FfiConverterOptionalBoolean.allocationSize(value.`topLevel`)
    )

    override fun write(value: EventInputDto, buf: ByteBuffer) {
            FfiConverterLong.write(value.`timestampMs`, buf)
            FfiConverterOptionalLong.write(value.`durationMs`, buf)
            FfiConverterOptionalInt.write(value.`tzOffsetMinutes`, buf)
            FfiConverterOptionalString.write(value.`tzName`, buf)
            FfiConverterString.write(value.`eventType`, buf)
            // channels sits in the sixth slot both here and in read, between eventType and
            // deviceId.
            FfiConverterSequenceTypeChannelValueDto.write(value.`channels`, buf)
            FfiConverterOptionalString.write(value.`deviceId`, buf)
            FfiConverterOptionalString.write(value.`appName`, buf)
            FfiConverterOptionalString.write(value.`appVersion`, buf)
            FfiConverterOptionalString.write(value.`source`, buf)
            FfiConverterOptionalString.write(value.`sourceId`, buf)
            FfiConverterOptionalString.write(value.`notes`, buf)
            FfiConverterOptionalBoolean.write(value.`topLevel`, buf)
    }
}
