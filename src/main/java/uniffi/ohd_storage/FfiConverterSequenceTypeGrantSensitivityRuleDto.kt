/*
 * Reads and writes a List<GrantSensitivityRuleDto> through a byte buffer as a 4-byte count plus
 * each element's own encoding, and allocationSize gives the bytes write will use.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeGrantSensitivityRuleDto: FfiConverterRustBuffer<List<GrantSensitivityRuleDto>> {
    override fun read(buf: ByteBuffer): List<GrantSensitivityRuleDto> {
        val len = buf.getInt()
        return List<GrantSensitivityRuleDto>(len) {
            FfiConverterTypeGrantSensitivityRuleDto.read(buf)
        }
    }

    override fun allocationSize(value: List<GrantSensitivityRuleDto>): ULong {
        val sizeForLength = 4UL
        // Example: two elements sized 12 and 8 give 4 + 20 = 24 bytes, and an empty list gives 4.
        val sizeForItems = value.map { FfiConverterTypeGrantSensitivityRuleDto.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<GrantSensitivityRuleDto>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeGrantSensitivityRuleDto.write(it, buf)
        }
    }
}
