/*
 * Adapts java.lang.ref.Cleaner to UniffiCleaner, wrapping each registration in
 * JavaLangRefCleanable.
 */
package uniffi.ohd_storage

internal class JavaLangRefCleaner : UniffiCleaner {
        val cleaner = java.lang.ref.Cleaner.create()

        override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable =
            JavaLangRefCleanable(cleaner.register(value, cleanUpTask))
    }
