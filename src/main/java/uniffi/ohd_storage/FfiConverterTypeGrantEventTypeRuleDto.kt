/*
 * Converts a GrantEventTypeRuleDto to and from a ByteBuffer as two strings, eventType then effect,
 * with allocationSize giving their combined size for buffer allocation. read must take them in
 * this same order, because a swap between two strings would decode without error.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypeGrantEventTypeRuleDto: FfiConverterRustBuffer<GrantEventTypeRuleDto> {
    override fun read(`buf`: ByteBuffer): GrantEventTypeRuleDto {
        return GrantEventTypeRuleDto(
            FfiConverterString.read(`buf`),
            FfiConverterString.read(`buf`),
        )
    }

    override fun allocationSize(value: GrantEventTypeRuleDto) = (
            FfiConverterString.allocationSize(value.`eventType`) +
            FfiConverterString.allocationSize(value.`effect`)
    )

    override fun write(value: GrantEventTypeRuleDto, buf: ByteBuffer) {
            FfiConverterString.write(value.`eventType`, buf)
            FfiConverterString.write(value.`effect`, buf)
    }
}
