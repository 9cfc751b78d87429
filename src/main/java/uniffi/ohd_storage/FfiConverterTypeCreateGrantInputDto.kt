/*
 * Encodes and decodes the input for creating a grant as fourteen fields in one fixed sequence.
 * Because of that, read, write and allocationSize must list the fields identically and stay in
 * step with the other side of the buffer. Labels and modes travel as plain strings, rule lists go
 * through nested sequence converters, and three flags close the record. read builds the object
 * positionally from the buffer, while write walks the fields in the same order once allocationSize
 * has summed their sizes.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypeCreateGrantInputDto: FfiConverterRustBuffer<CreateGrantInputDto> {
    override fun read(buf: ByteBuffer): CreateGrantInputDto {
        // The event-type rule converter appears twice, for eventTypeRules and writeEventTypeRules.
        // Both slots have the same encoding, so swapping them would decode without error but
        // silently exchange the two rule lists.
        return CreateGrantInputDto(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterSequenceTypeGrantEventTypeRuleDto.read(buf),
            FfiConverterSequenceTypeGrantChannelRuleDto.read(buf),
            FfiConverterSequenceTypeGrantSensitivityRuleDto.read(buf),
            FfiConverterSequenceTypeGrantEventTypeRuleDto.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The total must include every field that write emits; leaving one out would size the buffer
     * too small for the write.
     */
    override fun allocationSize(value: CreateGrantInputDto) = (
            FfiConverterString.allocationSize(value.`granteeLabel`) +
            FfiConverterString.allocationSize(value.`granteeKind`) +
            FfiConverterOptionalString.allocationSize(value.`purpose`) +
            FfiConverterString.allocationSize(value.`defaultAction`) +
            FfiConverterString.allocationSize(value.`approvalMode`) +
            FfiConverterOptionalLong.allocationSize(value.`expiresAtMs`) +
            FfiConverterSequenceTypeGrantEventTypeRuleDto.allocationSize(value.`eventTypeRules`) +
            FfiConverterSequenceTypeGrantChannelRuleDto.allocationSize(value.`channelRules`) +
            FfiConverterSequenceTypeGrantSensitivityRuleDto.allocationSize(value.`sensitivityRules`) +
            FfiConverterSequenceTypeGrantEventTypeRuleDto.allocationSize(value.`writeEventTypeRules`) +
            FfiConverterSequenceString.allocationSize(value.`autoApproveEventTypes`) +
            FfiConverterBoolean.allocationSize(value.`aggregationOnly`) +
            FfiConverterBoolean.allocationSize(value.`stripNotes`) +
            FfiConverterBoolean.allocationSize(value.`notifyOnAccess`)
    )

    override fun write(value: CreateGrantInputDto, buf: ByteBuffer) {
            FfiConverterString.write(value.`granteeLabel`, buf)
            FfiConverterString.write(value.`granteeKind`, buf)
            FfiConverterOptionalString.write(value.`purpose`, buf)
            FfiConverterString.write(value.`defaultAction`, buf)
            FfiConverterString.write(value.`approvalMode`, buf)
            FfiConverterOptionalLong.write(value.`expiresAtMs`, buf)
            FfiConverterSequenceTypeGrantEventTypeRuleDto.write(value.`eventTypeRules`, buf)
            FfiConverterSequenceTypeGrantChannelRuleDto.write(value.`channelRules`, buf)
            FfiConverterSequenceTypeGrantSensitivityRuleDto.write(value.`sensitivityRules`, buf)
            FfiConverterSequenceTypeGrantEventTypeRuleDto.write(value.`writeEventTypeRules`, buf)
            FfiConverterSequenceString.write(value.`autoApproveEventTypes`, buf)
            // The three trailing booleans share one encoding, so only their position tells
            // aggregationOnly, stripNotes and notifyOnAccess apart.
            FfiConverterBoolean.write(value.`aggregationOnly`, buf)
            FfiConverterBoolean.write(value.`stripNotes`, buf)
            FfiConverterBoolean.write(value.`notifyOnAccess`, buf)
    }
}
