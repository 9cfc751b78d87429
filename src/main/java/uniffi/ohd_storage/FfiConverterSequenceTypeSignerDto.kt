/*
 * Moves a List<SignerDto> in and out of a byte buffer as a 4-byte count, then each SignerDto
 * encoded by FfiConverterTypeSignerDto.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSignerDto: FfiConverterRustBuffer<List<SignerDto>> {
    override fun read(buf: ByteBuffer): List<SignerDto> {
        val len = buf.getInt()
        return List<SignerDto>(len) {
            FfiConverterTypeSignerDto.read(buf)
        }
    }

    override fun allocationSize(value: List<SignerDto>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSignerDto.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SignerDto>, buf: ByteBuffer) {
        // The count goes first because read uses it to know how many elements follow.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSignerDto.write(it, buf)
        }
    }
}
