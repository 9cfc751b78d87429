/*
 * Encodes and decodes a List<TrustedAuthorityDto> in a byte buffer as a 4-byte count followed by
 * each element, with FfiConverterTypeTrustedAuthorityDto doing the per-element work.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeTrustedAuthorityDto: FfiConverterRustBuffer<List<TrustedAuthorityDto>> {
    override fun read(buf: ByteBuffer): List<TrustedAuthorityDto> {
        val len = buf.getInt()
        return List<TrustedAuthorityDto>(len) {
            FfiConverterTypeTrustedAuthorityDto.read(buf)
        }
    }

    override fun allocationSize(value: List<TrustedAuthorityDto>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeTrustedAuthorityDto.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TrustedAuthorityDto>, buf: ByteBuffer) {
        // If fewer than four bytes remain, putInt throws BufferOverflowException, and
        // allocationSize(value) gives the room the whole write needs.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeTrustedAuthorityDto.write(it, buf)
        }
    }
}
