/*
 * Handles errors from calls without an error type: frees the buffer, returns a generic
 * InternalException.
 */
package uniffi.ohd_storage

object UniffiNullRustCallStatusErrorHandler : UniffiRustCallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
