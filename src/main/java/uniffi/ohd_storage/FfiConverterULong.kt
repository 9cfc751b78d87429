/*
 * Carries a ULong as a signed Long with the same 64 bits, using 8 bytes in the buffer.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

internal object FfiConverterULong: FfiConverter<ULong, Long> {
    override fun lift(value: Long): ULong {
        // This keeps the bits and changes only the type, so a Long of -1 becomes ULong.MAX_VALUE.
        return value.toULong()
    }

    override fun read(buf: ByteBuffer): ULong {
        return lift(buf.getLong())
    }

    override fun lower(value: ULong): Long {
        return value.toLong()
    }

    override fun allocationSize(value: ULong) = 8UL

    override fun write(value: ULong, buf: ByteBuffer) {
        buf.putLong(value.toLong())
    }
}
