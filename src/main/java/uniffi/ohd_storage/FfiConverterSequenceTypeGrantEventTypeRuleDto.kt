/*
 * Converts a list of GrantEventTypeRuleDto to and from a byte buffer as a 4-byte count followed by
 * each element, in list order, each encoded by FfiConverterTypeGrantEventTypeRuleDto.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeGrantEventTypeRuleDto: FfiConverterRustBuffer<List<GrantEventTypeRuleDto>> {
    override fun read(buf: ByteBuffer): List<GrantEventTypeRuleDto> {
        val len = buf.getInt()
        // List builds indices 0 to len-1 in turn, so each call reads the next element from buf.
        return List<GrantEventTypeRuleDto>(len) {
            FfiConverterTypeGrantEventTypeRuleDto.read(buf)
        }
    }

    override fun allocationSize(value: List<GrantEventTypeRuleDto>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeGrantEventTypeRuleDto.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<GrantEventTypeRuleDto>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeGrantEventTypeRuleDto.write(it, buf)
        }
    }
}
