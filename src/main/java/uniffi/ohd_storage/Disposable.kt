package uniffi.ohd_storage

/**
 * Interface for something (typically an object) that should be explicitly
 * cleaned-up.
 */
interface Disposable {
    fun destroy()
    companion object {
        // Destroys every argument that is a Disposable and skips the rest.
        fun destroy(vararg args: Any?) {
            // Destroys in argument order; if one destroy throws, the later arguments are not
            // destroyed.
            args.filterIsInstance<Disposable>()
                .forEach(Disposable::destroy)
        }
    }
}
