/*
 * Encodes and decodes List<EventDto> as a 4-byte length prefix followed by the events, each of
 * which FfiConverterTypeEventDto handles.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeEventDto: FfiConverterRustBuffer<List<EventDto>> {
    override fun read(buf: ByteBuffer): List<EventDto> {
        val len = buf.getInt()
        return List(len) {
            FfiConverterTypeEventDto.read(buf)
        }
    }

    override fun allocationSize(value: List<EventDto>): ULong {
        // The prefix costs 4 bytes even when the list is empty, so an empty list needs exactly 4.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeEventDto.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<EventDto>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeEventDto.write(it, buf)
        }
    }
}
