/*
 * Encodes and decodes a GrantChannelRuleDto as three strings in a fixed order: eventType,
 * channelPath, effect. allocationSize sums their sizes so the buffer can be sized ahead of write.
 * read must consume the strings in the same order, and since all three share one type, a swap
 * would not fail.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypeGrantChannelRuleDto: FfiConverterRustBuffer<GrantChannelRuleDto> {
    override fun read(`buf`: ByteBuffer): GrantChannelRuleDto {
        return GrantChannelRuleDto(
            FfiConverterString.read(`buf`),
            FfiConverterString.read(`buf`),
            FfiConverterString.read(`buf`),
        )
    }

    override fun allocationSize(value: GrantChannelRuleDto) = (
            FfiConverterString.allocationSize(value.`eventType`) +
            FfiConverterString.allocationSize(value.`channelPath`) +
            FfiConverterString.allocationSize(value.`effect`)
    )

    override fun write(value: GrantChannelRuleDto, buf: ByteBuffer) {
            FfiConverterString.write(value.`eventType`, buf)
            FfiConverterString.write(value.`channelPath`, buf)
            FfiConverterString.write(value.`effect`, buf)
    }
}
