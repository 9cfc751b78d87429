package uniffi.ohd_storage

/**
 * Error handler for [UniffiRustCallStatus] errors.
 *
 * @suppress
 */
interface UniffiRustCallStatusErrorHandler<E> {
    /**
     * The null handler frees error_buf itself before returning its exception.
     */
    fun lift(error_buf: RustBuffer.ByValue): E
}
