/*
 * Converts a GrantSensitivityRuleDto to and from a ByteBuffer as two strings, sensitivityClass
 * followed by effect. allocationSize adds their encoded sizes so the buffer is sized before write.
 * read and write must keep the same field order for a value to come back unchanged.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypeGrantSensitivityRuleDto: FfiConverterRustBuffer<GrantSensitivityRuleDto> {
    override fun read(`buf`: ByteBuffer): GrantSensitivityRuleDto {
        return GrantSensitivityRuleDto(
            FfiConverterString.read(`buf`),
            FfiConverterString.read(`buf`),
        )
    }

    override fun allocationSize(value: GrantSensitivityRuleDto) = (
            FfiConverterString.allocationSize(value.`sensitivityClass`) +
            FfiConverterString.allocationSize(value.`effect`)
    )

    override fun write(value: GrantSensitivityRuleDto, buf: ByteBuffer) {
            FfiConverterString.write(value.`sensitivityClass`, buf)
            FfiConverterString.write(value.`effect`, buf)
    }
}
