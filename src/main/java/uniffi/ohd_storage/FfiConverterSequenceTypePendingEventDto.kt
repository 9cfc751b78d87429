/*
 * Serializes a List<PendingEventDto> as a 4-byte element count followed by the elements, each
 * handled by FfiConverterTypePendingEventDto.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterSequenceTypePendingEventDto: FfiConverterRustBuffer<List<PendingEventDto>> {
    override fun read(buf: ByteBuffer): List<PendingEventDto> {
        // A negative count makes the list construction throw IllegalArgumentException before any
        // element is read.
        val len = buf.getInt()
        return List<PendingEventDto>(len) {
            FfiConverterTypePendingEventDto.read(buf)
        }
    }

    override fun allocationSize(value: List<PendingEventDto>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypePendingEventDto.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<PendingEventDto>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypePendingEventDto.write(it, buf)
        }
    }
}
