package uniffi.ohd_storage

import com.sun.jna.Pointer
import com.sun.jna.Structure

/**
 * A JNA structure for a native byte slice: a length and a data pointer, laid out in that order in
 * memory.
 */
@Structure.FieldOrder("len", "data")
internal open class ForeignBytes : Structure() {
    @JvmField var len: Int = 0
    @JvmField var data: Pointer? = null

    class ByValue : ForeignBytes(), Structure.ByValue
}
