/*
 * Encodes the case state enum as a 4-byte int holding its ordinal plus one, so 1 reads back as the
 * first constant, and 0 or too-large values throw.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

public object FfiConverterTypeCaseStateDto: FfiConverterRustBuffer<CaseStateDto> {
    override fun read(buf: ByteBuffer) = try {
        CaseStateDto.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: CaseStateDto) = 4UL

    override fun write(value: CaseStateDto, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
