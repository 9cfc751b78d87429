/*
 * Sealed error hierarchy for storage calls. Auth, Internal and InvalidInput carry a code and a
 * message, OpenFailed carries only a message, and NotFound has neither field. The companion
 * ErrorHandler rebuilds an OhdException from a Rust error buffer, so callers can match on the
 * subclass.
 */
package uniffi.ohd_storage

/**
 * FFI-safe error variant for the binding-facing API.
 */
sealed class OhdException(
) : kotlin.Exception() {
    @OptIn(kotlin.ExperimentalStdlibApi::class)
    class Auth(val `code`: kotlin.String, override val message: kotlin.String) : OhdException() {
    }
    
    @OptIn(kotlin.ExperimentalStdlibApi::class)
    class Internal(val `code`: kotlin.String, override val message: kotlin.String) : OhdException() {
    }
    
    @OptIn(kotlin.ExperimentalStdlibApi::class)
    class InvalidInput(val `code`: kotlin.String, override val message: kotlin.String) : OhdException() {
    }
    
    class NotFound(
    ) : OhdException() {
        override val message
            get() = ""
    }
    
    @OptIn(kotlin.ExperimentalStdlibApi::class)
    class OpenFailed(
        override val message: kotlin.String
    ) : OhdException() {
    }
    

    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<OhdException> {
        /**
         * Hands buffer decoding to FfiConverterTypeOhdError.
         */
        override fun lift(error_buf: RustBuffer.ByValue): OhdException = FfiConverterTypeOhdError.lift(error_buf)
    }
}
