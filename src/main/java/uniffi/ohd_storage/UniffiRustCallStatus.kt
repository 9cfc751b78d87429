/*
 * A JNA structure that native calls write their outcome into; the helper methods test its code
 * byte.
 */
package uniffi.ohd_storage

import com.sun.jna.Structure

// Status filled in by the Rust side of each FFI call: 0 = success, 1 = error, 2 = panic.
@Structure.FieldOrder("code", "error_buf")
open class UniffiRustCallStatus : Structure() {
    @JvmField var code: Byte = 0
    @JvmField var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    fun isSuccess(): Boolean = code == UNIFFI_CALL_SUCCESS
    fun isError(): Boolean = code == UNIFFI_CALL_ERROR
    fun isPanic(): Boolean = code == UNIFFI_CALL_UNEXPECTED_ERROR

    /**
     * ByValue is for passing the struct by value. The library functions take the plain class,
     * which JNA passes by reference, so the native side can write into it.
     */
    class ByValue : UniffiRustCallStatus(), Structure.ByValue

    companion object {
        fun create(code: Byte, errorBuf: RustBuffer.ByValue): UniffiRustCallStatus.ByValue =
            UniffiRustCallStatus.ByValue().also {
                it.code = code
                it.error_buf = errorBuf
            }
    }
}
