package uniffi.ohd_storage

/**
 * Active or closed.
 */
enum class CaseStateDto {
    /**
     * Declaration order sets the ordinals: OPEN is 0 and CLOSED is 1.
     */
    OPEN,
    CLOSED;
    companion object
}
