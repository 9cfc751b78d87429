package uniffi.ohd_storage

import com.sun.jna.Pointer

import java.nio.ByteBuffer

/**
 * Converts [OhdStorage] objects to and from their native pointers.
 */
public object FfiConverterTypeOhdStorage: FfiConverter<OhdStorage, Pointer> {
    override fun lower(value: OhdStorage): Pointer {
        return value.uniffiClonePointer()
    }

    /**
     * Wraps the given pointer in a new OhdStorage; it never looks up an existing instance.
     */
    override fun lift(value: Pointer): OhdStorage {
        return OhdStorage(value)
    }

    override fun read(buf: ByteBuffer): OhdStorage {
        // The Long integer read at the current position represents the pointer
        return lift(Pointer(buf.getLong()))
    }

    /**
     * A native pointer is stored as one 64-bit Long, so every instance takes 8 bytes.
     */
    override fun allocationSize(value: OhdStorage) = 8UL

    override fun write(value: OhdStorage, buf: ByteBuffer) {
        // The Long integer written at the current position represents the pointer
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
