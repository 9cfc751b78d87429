/*
 * Serializes a GrantDto to and from a ByteBuffer for the UniFFI boundary as sixteen fields in a
 * fixed order: identity and grantee strings, timestamps, policy strings, three flags, three rule
 * lists and a list of auto-approved event types. read decodes them into the constructor by
 * position. allocationSize totals the per-field sizes so the buffer can be allocated before write,
 * and write emits the same sequence. The three methods are kept in step by hand, because nothing
 * in the bytes tells one field from the next.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypeGrantDto: FfiConverterRustBuffer<GrantDto> {
    override fun read(`buf`: ByteBuffer): GrantDto {
        // The run of Long-based reads (createdAtMs, then the optional expiresAtMs and revokedAtMs)
        // and the three plain booleans depend purely on position. Swapping two of them in the
        // constructor would still decode without error but mix up their meanings.
        return GrantDto(
            FfiConverterString.read(`buf`),
            FfiConverterString.read(`buf`),
            FfiConverterString.read(`buf`),
            FfiConverterOptionalString.read(`buf`),
            FfiConverterLong.read(`buf`),
            FfiConverterOptionalLong.read(`buf`),
            FfiConverterOptionalLong.read(`buf`),
            FfiConverterString.read(`buf`),
            FfiConverterString.read(`buf`),
            FfiConverterBoolean.read(`buf`),
            FfiConverterBoolean.read(`buf`),
            FfiConverterBoolean.read(`buf`),
            FfiConverterSequenceTypeGrantEventTypeRuleDto.read(`buf`),
            FfiConverterSequenceTypeGrantChannelRuleDto.read(`buf`),
            FfiConverterSequenceTypeGrantSensitivityRuleDto.read(`buf`),
            FfiConverterSequenceString.read(`buf`),
        )
    }

    /**
     * The three booleans have a fixed size, while the strings, optionals and four lists vary with
     * content, so the total depends on each value passed in. An undercount makes write throw on a
     * buffer that is too small.
     */
    override fun allocationSize(value: GrantDto) = (
            FfiConverterString.allocationSize(value.`ulid`) +
            FfiConverterString.allocationSize(value.`granteeLabel`) +
            FfiConverterString.allocationSize(value.`granteeKind`) +
            FfiConverterOptionalString.allocationSize(value.`purpose`) +
            FfiConverterLong.allocationSize(value.`createdAtMs`) +
            FfiConverterOptionalLong.allocationSize(value.`expiresAtMs`) +
            FfiConverterOptionalLong.allocationSize(value.`revokedAtMs`) +
            FfiConverterString.allocationSize(value.`defaultAction`) +
            FfiConverterString.allocationSize(value.`approvalMode`) +
            FfiConverterBoolean.allocationSize(value.`aggregationOnly`) +
            FfiConverterBoolean.allocationSize(value.`stripNotes`) +
            FfiConverterBoolean.allocationSize(value.`notifyOnAccess`) +
            FfiConverterSequenceTypeGrantEventTypeRuleDto.allocationSize(value.`eventTypeRules`) +
            FfiConverterSequenceTypeGrantChannelRuleDto.allocationSize(value.`channelRules`) +
            FfiConverterSequenceTypeGrantSensitivityRuleDto.allocationSize(value.`sensitivityRules`) +
            FfiConverterSequenceString.allocationSize(value.`autoApproveEventTypes`)
    )

    override fun write(value: GrantDto, buf: ByteBuffer) {
            FfiConverterString.write(value.`ulid`, buf)
            FfiConverterString.write(value.`granteeLabel`, buf)
            FfiConverterString.write(value.`granteeKind`, buf)
            FfiConverterOptionalString.write(value.`purpose`, buf)
            FfiConverterLong.write(value.`createdAtMs`, buf)
            FfiConverterOptionalLong.write(value.`expiresAtMs`, buf)
            FfiConverterOptionalLong.write(value.`revokedAtMs`, buf)
            FfiConverterString.write(value.`defaultAction`, buf)
            FfiConverterString.write(value.`approvalMode`, buf)
            // The flags come after approvalMode and before the rule lists, and read expects them
            // at exactly this point.
            FfiConverterBoolean.write(value.`aggregationOnly`, buf)
            FfiConverterBoolean.write(value.`stripNotes`, buf)
            FfiConverterBoolean.write(value.`notifyOnAccess`, buf)
            FfiConverterSequenceTypeGrantEventTypeRuleDto.write(value.`eventTypeRules`, buf)
            FfiConverterSequenceTypeGrantChannelRuleDto.write(value.`channelRules`, buf)
            FfiConverterSequenceTypeGrantSensitivityRuleDto.write(value.`sensitivityRules`, buf)
            FfiConverterSequenceString.write(value.`autoApproveEventTypes`, buf)
    }
}
