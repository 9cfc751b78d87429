/*
 * Bridges Kotlin calls into a native library loaded through JNA, and turns the status each native
 * call reports into either a return value or an exception. An outgoing call creates a
 * UniffiRustCallStatus and passes it to the native function. uniffiCheckCallStatus then reads its
 * code: success returns the value, a declared error is lifted by the supplied handler, and a panic
 * or unknown code becomes InternalException. When native code calls into Kotlin, the helpers run
 * the Kotlin work and write any thrown exception back into the status instead of letting it
 * escape. The library's contract version and function checksums are checked against fixed expected
 * values.
 */
package uniffi.ohd_storage

import com.sun.jna.Library
import com.sun.jna.Native

/**
 * Status code 0 means success; the trait-interface helpers below write codes 1 and 2 into
 * callStatus.code, and uniffiCheckCallStatus reports any code outside these three as unknown.
 */
@Suppress("NAME_SHADOWING")
internal const val UNIFFI_CALL_SUCCESS: Byte = 0

internal const val UNIFFI_CALL_ERROR: Byte = 1

internal const val UNIFFI_CALL_UNEXPECTED_ERROR: Byte = 2

/**
 * Hands a fresh status to the callback, which must pass it on to the native function, and checks
 * the status only after the callback returns. When the status reports an error, the check throws,
 * so the callback's return value is discarded.
 */
internal inline fun <U, E : kotlin.Exception> uniffiRustCallWithError(
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
    callback: (UniffiRustCallStatus) -> U,
): U {
    // A new status for each call, so no earlier call's code or buffer is read here.
    var status = UniffiRustCallStatus()
    val returnValue = callback(status)
    // Must run after the callback, because the native side fills in the status during the call.
    uniffiCheckCallStatus(errorHandler, status)
    return returnValue
}

/**
 * Maps the status to control flow: it returns on success, and throws the handler's lifted
 * exception for a declared error. A panic or any other code throws InternalException.
 */
internal fun<E: kotlin.Exception> uniffiCheckCallStatus(
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
    status: UniffiRustCallStatus,
) {
    if (status.isSuccess()) {
        return
    } else if (status.isError()) {
        // error_buf carries the serialized error, and the handler alone decides which exception
        // type it becomes.
        throw errorHandler.lift(status.error_buf)
    } else if (status.isPanic()) {
        // When the rust code sees a panic, it tries to construct a rustBuffer
        // with the message.  But if that code panics, then it just sends back
        // an empty buffer.
        if (status.error_buf.len > 0) {
            throw InternalException(FfiConverterString.lift(status.error_buf))
        } else {
            throw InternalException("Rust panic")
        }
    } else {
        // For example, a status code of 7 yields the message "Unknown rust call status: 7".
        throw InternalException("Unknown rust call status: ${status.code}")
    }
}

/**
 * For native functions with no declared error type; the status check is the same, with
 * UniffiNullRustCallStatusErrorHandler as the handler.
 */
internal inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U {
    return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)
}

// Helper function for writing [UniffiCallbackInterface] results
fun<T> uniffiTraitInterfaceCall(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
) {
    // Only kotlin.Exception is caught, so Errors such as OutOfMemoryError still propagate. A
    // caught exception from either makeCall or writeReturn sets code 2, with the exception's
    // toString text serialized as the message.
    try {
        writeReturn(makeCall())
    } catch(e: kotlin.Exception) {
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        callStatus.error_buf = FfiConverterString.lower(e.toString())
    }
}

/**
 * Like uniffiTraitInterfaceCall, except that an exception of type E is reported as a declared
 * error with code 1, serialized by lowerError. Any other exception gets code 2 and its toString
 * text. E is bounded by Throwable, yet only kotlin.Exception subclasses reach the catch.
 */
internal inline fun<T, reified E: kotlin.Throwable> uniffiTraitInterfaceCallWithError(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
    lowerError: (E) -> RustBuffer.ByValue
) {
    try {
        writeReturn(makeCall())
    } catch(e: kotlin.Exception) {
        // The check works at run time because E is reified in this inline function.
        if (e is E) {
            callStatus.code = UNIFFI_CALL_ERROR
            callStatus.error_buf = lowerError(e)
        } else {
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            callStatus.error_buf = FfiConverterString.lower(e.toString())
        }
    }
}

// A system property can point the component at a different native library
@Synchronized
internal fun findLibraryName(componentName: String): String {
    // For example, setting uniffi.component.<name>.libraryOverride to another library name makes
    // JNA load that name instead of the default.
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    // Without an override, the same name is returned whatever componentName is.
    return "ohd_storage_bindings"
}

private inline fun <reified Lib : Library> loadIndirect(
    componentName: String
): Lib {
    // JNA resolves the name to a platform library file and binds the interface Lib to its exported
    // symbols.
    return Native.load<Lib>(findLibraryName(componentName), Lib::class.java)
}

// The bindings and the native library must agree on the contract version
internal fun uniffiCheckContractApiVersion(lib: UniffiLib) {
    // Compared for exact equality with the value the native library reports; any difference throws
    // RuntimeException.
    val bindings_contract_version = 26
    val scaffolding_contract_version = lib.ffi_ohd_storage_bindings_uniffi_contract_version()
    if (bindings_contract_version != scaffolding_contract_version) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

// Every exported function's checksum must match the one the bindings were generated with
@Suppress("UNUSED_PARAMETER")
internal fun uniffiCheckApiChecksums(lib: UniffiLib) {
    // Checksums are compared as signed 16-bit values, so some expected values are negative. The
    // first mismatch throws, so a stale library fails when UniffiLib is first loaded, before any
    // exported function runs.
    if (lib.uniffi_ohd_storage_bindings_checksum_func_format_version() != 5720.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_func_protocol_version() != 4198.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_func_storage_version() != (-1809).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_approve_pending() != 16766.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_audit_query() != (-15939).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_count_events() != (-26191).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_create_grant() != (-30153).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_execute_tool() != (-31626).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_export_all() != 17521.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_force_close_case() != (-19452).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_format_version() != 18787.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_get_case() != (-27097).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_get_emergency_config() != (-6247).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_issue_retrospective_grant() != 1312.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_issue_self_session_token() != 12982.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_list_cases() != 6797.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_list_grants() != 2692.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_list_pending() != 27179.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_list_signers() != 26209.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_list_tools() != (-4347).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_path() != (-31461).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_protocol_version() != 3099.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_put_event() != 20596.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_query_events() != (-24712).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_register_signer() != (-4416).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_reject_pending() != (-26589).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_revoke_grant() != (-10353).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_revoke_signer() != (-4837).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_set_emergency_config() != (-19974).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_soft_delete_events_before() != 12261.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_update_grant() != (-30371).toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_method_ohdstorage_user_ulid() != 8984.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Both constructors are checked last, under the same rule as the free functions and the
    // methods.
    if (lib.uniffi_ohd_storage_bindings_checksum_constructor_ohdstorage_create() != 9674.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_ohd_storage_bindings_checksum_constructor_ohdstorage_open() != 28039.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}

// Runs the block, then destroys the receiver; errors from destroy are ignored
inline fun <T : Disposable?, R> T.use(block: (T) -> R) =
    try {
        block(this)
    } finally {
        try {
            // T is nullable, so the safe call skips destroy for a null receiver. Because destroy
            // sits in finally, it also runs when block throws.
            this?.destroy()
        } catch (e: Throwable) {
        }
    }

// Prefers java.lang.ref.Cleaner when the runtime has it, otherwise falls back to JNA's cleaner
internal fun UniffiCleaner.Companion.create(): UniffiCleaner =
    try {
        // Only the lookup matters here: if the class is absent, the ClassNotFoundException branch
        // picks the JNA cleaner.
        Class.forName("java.lang.ref.Cleaner")
        JavaLangRefCleaner()
    } catch (e: ClassNotFoundException) {
        UniffiJnaCleaner()
    }

/**
 * Each of the three version functions takes no input and calls its native function under
 * uniffiRustCall. It then lifts the returned buffer into a String, and a native failure surfaces
 * as an exception from the status check instead of a value.
 */
fun formatVersion(): kotlin.String {
    return FfiConverterString.lift(
        uniffiRustCall() { _status ->
            UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_func_format_version(_status)
        }
    )
}

/**
 * Takes the same path as formatVersion, using the protocol-version native function.
 */
fun protocolVersion(): kotlin.String {
    return FfiConverterString.lift(
        uniffiRustCall() { _status ->
            UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_func_protocol_version(_status)
        }
    )
}

/**
 * Takes the same path again, using the storage-version native function.
 */
fun storageVersion(): kotlin.String {
    return FfiConverterString.lift(
        uniffiRustCall() { _status ->
            UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_func_storage_version(_status)
        }
    )
}
