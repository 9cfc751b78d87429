/*
 * Serialises an emergency configuration as twelve fields in one fixed order. read rebuilds the
 * object positionally, allocationSize sums each field's encoded size, and write emits the fields
 * in the same order. Mode and visibility settings are carried as plain strings and the allowed
 * channel paths and sensitivity classes as string lists. Trusted authorities go through a nested
 * sequence converter. Only updatedAtMs is a Long, and it comes last.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypeEmergencyConfigDto: FfiConverterRustBuffer<EmergencyConfigDto> {
    override fun read(buf: ByteBuffer): EmergencyConfigDto {
        // Several slots share a type: two Ints, two string lists and four Booleans. A misordered
        // argument here would still decode but assign values to the wrong fields, for example
        // historyWindowHours receiving the value meant for approvalTimeoutSeconds.
        return EmergencyConfigDto(
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterInt.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterInt.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeTrustedAuthorityDto.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    /**
     * None of these fields is optional, so every one is counted here and written below
     * unconditionally.
     */
    override fun allocationSize(value: EmergencyConfigDto) = (
            FfiConverterBoolean.allocationSize(value.`enabled`) +
            FfiConverterBoolean.allocationSize(value.`bluetoothBeacon`) +
            FfiConverterInt.allocationSize(value.`approvalTimeoutSeconds`) +
            FfiConverterString.allocationSize(value.`defaultActionOnTimeout`) +
            FfiConverterString.allocationSize(value.`lockScreenVisibility`) +
            FfiConverterInt.allocationSize(value.`historyWindowHours`) +
            FfiConverterSequenceString.allocationSize(value.`channelPathsAllowed`) +
            FfiConverterSequenceString.allocationSize(value.`sensitivityClassesAllowed`) +
            FfiConverterBoolean.allocationSize(value.`shareLocation`) +
            FfiConverterSequenceTypeTrustedAuthorityDto.allocationSize(value.`trustedAuthorities`) +
            FfiConverterBoolean.allocationSize(value.`bystanderProxyEnabled`) +
            FfiConverterLong.allocationSize(value.`updatedAtMs`)
    )

    /**
     * The write order must be exactly the order read consumes, one field after another.
     */
    override fun write(value: EmergencyConfigDto, buf: ByteBuffer) {
            FfiConverterBoolean.write(value.`enabled`, buf)
            FfiConverterBoolean.write(value.`bluetoothBeacon`, buf)
            FfiConverterInt.write(value.`approvalTimeoutSeconds`, buf)
            FfiConverterString.write(value.`defaultActionOnTimeout`, buf)
            FfiConverterString.write(value.`lockScreenVisibility`, buf)
            FfiConverterInt.write(value.`historyWindowHours`, buf)
            FfiConverterSequenceString.write(value.`channelPathsAllowed`, buf)
            FfiConverterSequenceString.write(value.`sensitivityClassesAllowed`, buf)
            FfiConverterBoolean.write(value.`shareLocation`, buf)
            FfiConverterSequenceTypeTrustedAuthorityDto.write(value.`trustedAuthorities`, buf)
            FfiConverterBoolean.write(value.`bystanderProxyEnabled`, buf)
            FfiConverterLong.write(value.`updatedAtMs`, buf)
    }
}
