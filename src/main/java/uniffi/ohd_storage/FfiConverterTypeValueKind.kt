/*
 * Stores a ValueKind as a 4-byte int equal to its ordinal plus one.
 */
package uniffi.ohd_storage

import java.nio.ByteBuffer

internal object FfiConverterTypeValueKind : FfiConverterRustBuffer<ValueKind> {
    override fun read(buf: ByteBuffer) = try {
        // An int of 0, or one above the number of constants, falls outside the array and is thrown
        // again as a RuntimeException.
        ValueKind.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: ValueKind) = 4UL

    override fun write(value: ValueKind, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
