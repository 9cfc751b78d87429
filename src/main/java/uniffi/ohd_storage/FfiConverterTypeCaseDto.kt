/*
 * Converts a case row to and from a byte buffer by handing each of its ten fields, in declaration
 * order, to the matching string, long, int or optional converter. The position of each call is the
 * wire layout, so read, allocationSize and write must list the fields in exactly the same
 * sequence.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

/**
 * Wire form of a case row.
 */
public object FfiConverterTypeCaseDto: FfiConverterRustBuffer<CaseDto> {
    /**
     * Arguments are passed by position and must follow CaseDto's constructor order; because
     * several neighbouring fields share a type, a mismatch with write swaps values silently
     * instead of failing.
     */
    override fun read(buf: ByteBuffer): CaseDto {
        return CaseDto(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalInt.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    /**
     * Overestimates string fields: a 26-character ulid reserves 4 + 78 = 82 bytes.
     */
    override fun allocationSize(value: CaseDto) = (
            FfiConverterString.allocationSize(value.`ulid`)
            + FfiConverterString.allocationSize(value.`caseType`)
            + FfiConverterOptionalString.allocationSize(value.`caseLabel`)
            + FfiConverterLong.allocationSize(value.`startedAtMs`)
            + FfiConverterOptionalLong.allocationSize(value.`endedAtMs`)
            + FfiConverterOptionalString.allocationSize(value.`parentCaseUlid`)
            + FfiConverterOptionalString.allocationSize(value.`predecessorCaseUlid`)
            + FfiConverterOptionalString.allocationSize(value.`openingAuthorityGrantUlid`)
            + FfiConverterOptionalInt.allocationSize(value.`inactivityCloseAfterH`)
            + FfiConverterLong.allocationSize(value.`lastActivityAtMs`)
    )

    override fun write(value: CaseDto, buf: ByteBuffer) {
        FfiConverterString.write(value.`ulid`, buf)
        FfiConverterString.write(value.`caseType`, buf)
        FfiConverterOptionalString.write(value.`caseLabel`, buf)
        FfiConverterLong.write(value.`startedAtMs`, buf)
        FfiConverterOptionalLong.write(value.`endedAtMs`, buf)
        FfiConverterOptionalString.write(value.`parentCaseUlid`, buf)
        FfiConverterOptionalString.write(value.`predecessorCaseUlid`, buf)
        FfiConverterOptionalString.write(value.`openingAuthorityGrantUlid`, buf)
        FfiConverterOptionalInt.write(value.`inactivityCloseAfterH`, buf)
        FfiConverterLong.write(value.`lastActivityAtMs`, buf)
    }
}
