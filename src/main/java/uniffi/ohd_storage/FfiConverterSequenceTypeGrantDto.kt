/*
 * Reads and writes List<GrantDto> as a count followed by the grants in list order, so read returns
 * them in the order they were written.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeGrantDto: FfiConverterRustBuffer<List<GrantDto>> {
    override fun read(buf: ByteBuffer): List<GrantDto> {
        val len = buf.getInt()
        return List(len) {
            FfiConverterTypeGrantDto.read(buf)
        }
    }

    override fun allocationSize(value: List<GrantDto>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeGrantDto.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<GrantDto>, buf: ByteBuffer) {
        // The count goes first so that read knows how many grants follow.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeGrantDto.write(it, buf)
        }
    }
}
