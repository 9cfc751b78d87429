/*
 * Moves lists of ChannelValueDto across a ByteBuffer: write emits the size and then each value,
 * read rebuilds the list, and allocationSize predicts how many bytes write uses.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeChannelValueDto: FfiConverterRustBuffer<List<ChannelValueDto>> {
    override fun read(buf: ByteBuffer): List<ChannelValueDto> {
        val len = buf.getInt()
        // Elements are read one after another, so each read advances buf past exactly one value.
        return List(len) {
            FfiConverterTypeChannelValueDto.read(buf)
        }
    }

    override fun allocationSize(value: List<ChannelValueDto>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeChannelValueDto.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ChannelValueDto>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeChannelValueDto.write(it, buf)
        }
    }
}
