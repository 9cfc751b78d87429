/*
 * Carries lists of GrantChannelRuleDto through a ByteBuffer as an Int count followed by each rule,
 * with allocationSize sized to match what write emits.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeGrantChannelRuleDto: FfiConverterRustBuffer<List<GrantChannelRuleDto>> {
    override fun read(buf: ByteBuffer): List<GrantChannelRuleDto> {
        val len = buf.getInt()
        return List(len) {
            FfiConverterTypeGrantChannelRuleDto.read(buf)
        }
    }

    override fun allocationSize(value: List<GrantChannelRuleDto>): ULong {
        val sizeForLength = 4UL
        // Sums the per-rule sizes; for example, three rules of 8 bytes each add 24, for a total of
        // 28.
        val sizeForItems = value.map { FfiConverterTypeGrantChannelRuleDto.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<GrantChannelRuleDto>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeGrantChannelRuleDto.write(it, buf)
        }
    }
}
