/*
 * Declares, through JNA, the C functions that the native ohd_storage library exports, so Kotlin
 * code can call them directly. The companion loads the library once, on first use of INSTANCE, and
 * runs the contract-version and checksum checks before any caller receives it. The declarations
 * fall into groups: the constructors and methods of a storage object addressed by a Pointer, free
 * functions, RustBuffer memory helpers, per-type future entry points, and checksum getters. Each
 * fallible call takes a UniffiRustCallStatus as its last argument; the native side fills it in,
 * and the caller inspects it after the call returns.
 */
package uniffi.ohd_storage

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

/**
 * JNA builds a proxy for this interface and binds each method to the exported symbol with the same
 * name. Names, parameter order and parameter types must therefore match the native signatures
 * exactly. A missing symbol fails only when that method is first invoked, and a type mismatch can
 * quietly pass wrong values.
 */
internal interface UniffiLib : Library {
    companion object {
        /**
         * Kotlin's default lazy mode is synchronized, so concurrent first accesses load the
         * library once. If loading or either check throws, the exception reaches the caller,
         * nothing is cached, and the next access tries again.
         */
        internal val INSTANCE: UniffiLib by lazy {
            // findLibraryName supplies the name handed to Native.load. Passing the interface class
            // lets JNA map every method declared below.
            Native.load<UniffiLib>(
                findLibraryName(componentName = "ohd_storage"),
                UniffiLib::class.java
            ).also { lib: UniffiLib ->
                uniffiCheckContractApiVersion(lib)
                // Both checks run inside also, before the value is stored, so if either throws,
                // INSTANCE stays uninitialized and no caller gets the library.
                uniffiCheckApiChecksums(lib)
            }
        }
        
        /**
         * Built on first access and then shared. It is kept separate from INSTANCE, so each is
         * initialized only when first needed.
         */
        internal val CLEANER: UniffiCleaner by lazy {
            UniffiCleaner.create()
        }
    }

    /**
     * Returns another Pointer for the same native object. Under UniFFI's handle rules, each
     * pointer obtained here or from a constructor is released with exactly one free call.
     */
    fun uniffi_ohd_storage_bindings_fn_clone_ohdstorage(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus,
    ): Pointer
    /**
     * Releases one handle; that Pointer must not be passed to any function after this returns.
     */
    fun uniffi_ohd_storage_bindings_fn_free_ohdstorage(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Takes path and keyHex as serialized RustBuffers and returns the new object's Pointer. When
     * the status reports failure, the returned pointer must not be used.
     */
    fun uniffi_ohd_storage_bindings_fn_constructor_ohdstorage_create(`path`: RustBuffer.ByValue,
    `keyHex`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Pointer
    /**
     * Same shape as create; only the exported symbol differs.
     */
    fun uniffi_ohd_storage_bindings_fn_constructor_ohdstorage_open(`path`: RustBuffer.ByValue,
    `keyHex`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Pointer
    /**
     * Scalar arguments such as this Byte go across directly, and only the RustBuffer arguments are
     * serialized. A Unit return means success or failure shows up only in the status.
     */
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_approve_pending(`ptr`: Pointer,
    `pendingUlid`: RustBuffer.ByValue,
    `alsoAutoApproveEventType`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * A RustBuffer.ByValue return holds a serialized result in memory owned by the native
     * allocator. The caller reads it and then passes it to
     * ffi_ohd_storage_bindings_rustbuffer_free.
     */
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_audit_query(`ptr`: Pointer,
    `filter`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * The count comes back as a plain Long, so there is no buffer to free. The value means
     * something only when the status reports success.
     */
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_count_events(`ptr`: Pointer,
    `filter`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_create_grant(`ptr`: Pointer,
    `req`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * JNA passes arguments positionally, so name and inputJson must keep this order to reach the
     * matching native parameters.
     */
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_execute_tool(`ptr`: Pointer,
    `name`: RustBuffer.ByValue,
    `inputJson`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_export_all(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Unit-returning calls like this one report failure only through uniffi_out_err, so callers
     * must check the status because there is no return value to test.
     */
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_force_close_case(`ptr`: Pointer,
    `caseUlid`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_format_version(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_get_case(`ptr`: Pointer,
    `caseUlid`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_get_emergency_config(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * The order is caseUlid, then req. Swapping them still compiles, since both are
     * RustBuffer.ByValue, but each buffer would reach the wrong native parameter.
     */
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_issue_retrospective_grant(`ptr`: Pointer,
    `caseUlid`: RustBuffer.ByValue,
    `req`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_issue_self_session_token(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_list_cases(`ptr`: Pointer,
    `stateFilter`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_list_grants(`ptr`: Pointer,
    `filter`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_list_pending(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_list_signers(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_list_tools(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_path(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_protocol_version(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_put_event(`ptr`: Pointer,
    `input`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_query_events(`ptr`: Pointer,
    `filter`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * All four arguments share the same JNA type, so the compiler cannot catch a swap. Their order
     * must follow the native signature.
     */
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_register_signer(`ptr`: Pointer,
    `signerKid`: RustBuffer.ByValue,
    `signerLabel`: RustBuffer.ByValue,
    `sigAlg`: RustBuffer.ByValue,
    `publicKeyPem`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_reject_pending(`ptr`: Pointer,
    `pendingUlid`: RustBuffer.ByValue,
    `reason`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_revoke_grant(`ptr`: Pointer,
    `grantUlid`: RustBuffer.ByValue,
    `reason`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_revoke_signer(`ptr`: Pointer,
    `signerKid`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_set_emergency_config(`ptr`: Pointer,
    `cfg`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * cutoffMs is passed as a raw 64-bit integer, and the result is a Long with no buffer to free.
     */
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_soft_delete_events_before(`ptr`: Pointer,
    `cutoffMs`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_update_grant(`ptr`: Pointer,
    `grantUlid`: RustBuffer.ByValue,
    `update`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    fun uniffi_ohd_storage_bindings_fn_method_ohdstorage_user_ulid(`ptr`: Pointer,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Free functions take no object Pointer, only the status, so they can be called without
     * creating or opening a storage object.
     */
    fun uniffi_ohd_storage_bindings_fn_func_format_version(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_ohd_storage_bindings_fn_func_protocol_version(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_ohd_storage_bindings_fn_func_storage_version(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Allocates a native buffer of size bytes. The caller owns the result and must release it with
     * rustbuffer_free.
     */
    fun ffi_ohd_storage_bindings_rustbuffer_alloc(`size`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Produces a native-owned RustBuffer from a ForeignBytes view of memory on the JVM side.
     */
    fun ffi_ohd_storage_bindings_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Each buffer the native side hands out must be freed exactly once and not read afterwards.
     */
    fun ffi_ohd_storage_bindings_rustbuffer_free(`buf`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Reserves additional bytes in buf and returns the buffer to keep using. The buf passed in is
     * consumed and must not be used or freed afterwards.
     */
    fun ffi_ohd_storage_bindings_rustbuffer_reserve(`buf`: RustBuffer.ByValue,
    `additional`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    
    /**
     * The future protocol repeats for each result type. Poll with a continuation callback and an
     * opaque callbackData value until the callback reports the future is ready. Then call complete
     * once to read the result and status, and finally free the handle. The suffix selects the
     * native result type, so every call on one handle must use the same variant.
     */
    fun ffi_ohd_storage_bindings_rust_future_poll_u8(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    /**
     * Cancelling does not release the handle; free is still required afterwards.
     */
    fun ffi_ohd_storage_bindings_rust_future_cancel_u8(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_free_u8(`handle`: Long,
    ): Unit
    /**
     * Within each group, complete is the only function that takes a status, because it is where
     * the future's outcome, including any error, is read.
     */
    fun ffi_ohd_storage_bindings_rust_future_complete_u8(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    /**
     * Signed and unsigned variants share a JVM type, as u8 and i8 both use Byte here. JNA maps to
     * Java's signed primitives, so callers must reinterpret the bits for unsigned results.
     */
    fun ffi_ohd_storage_bindings_rust_future_poll_i8(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_cancel_i8(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_free_i8(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_complete_i8(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    fun ffi_ohd_storage_bindings_rust_future_poll_u16(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_cancel_u16(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_free_u16(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_complete_u16(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Short
    fun ffi_ohd_storage_bindings_rust_future_poll_i16(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_cancel_i16(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_free_i16(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_complete_i16(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Short
    fun ffi_ohd_storage_bindings_rust_future_poll_u32(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_cancel_u32(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_free_u32(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_complete_u32(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Int
    fun ffi_ohd_storage_bindings_rust_future_poll_i32(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_cancel_i32(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_free_i32(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_complete_i32(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Int
    fun ffi_ohd_storage_bindings_rust_future_poll_u64(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_cancel_u64(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_free_u64(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_complete_u64(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    fun ffi_ohd_storage_bindings_rust_future_poll_i64(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_cancel_i64(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_free_i64(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_complete_i64(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    fun ffi_ohd_storage_bindings_rust_future_poll_f32(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_cancel_f32(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_free_f32(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_complete_f32(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Float
    fun ffi_ohd_storage_bindings_rust_future_poll_f64(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_cancel_f64(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_free_f64(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_complete_f64(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Double
    /**
     * Completes with an object Pointer, which then needs its own free call like any other handle.
     */
    fun ffi_ohd_storage_bindings_rust_future_poll_pointer(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_cancel_pointer(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_free_pointer(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_complete_pointer(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Pointer
    /**
     * The buffer returned by this group's complete belongs to the caller and must be freed after
     * reading.
     */
    fun ffi_ohd_storage_bindings_rust_future_poll_rust_buffer(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_cancel_rust_buffer(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_free_rust_buffer(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_complete_rust_buffer(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun ffi_ohd_storage_bindings_rust_future_poll_void(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_cancel_void(`handle`: Long,
    ): Unit
    fun ffi_ohd_storage_bindings_rust_future_free_void(`handle`: Long,
    ): Unit
    /**
     * Void futures complete with Unit, so only the status tells success from failure.
     */
    fun ffi_ohd_storage_bindings_rust_future_complete_void(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Each checksum getter returns a Short derived from one exported item's signature, covering
     * methods, constructors and free functions. A value that differs from the one the bindings
     * were built against shows the library comes from a different interface definition.
     */
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_approve_pending(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_audit_query(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_count_events(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_create_grant(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_execute_tool(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_export_all(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_force_close_case(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_format_version(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_get_case(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_get_emergency_config(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_issue_retrospective_grant(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_issue_self_session_token(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_list_cases(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_list_grants(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_list_pending(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_list_signers(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_list_tools(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_path(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_protocol_version(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_put_event(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_query_events(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_register_signer(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_reject_pending(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_revoke_grant(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_revoke_signer(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_set_emergency_config(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_soft_delete_events_before(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_update_grant(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_method_ohdstorage_user_ulid(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_constructor_ohdstorage_create(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_constructor_ohdstorage_open(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_func_format_version(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_func_protocol_version(
    ): Short
    fun uniffi_ohd_storage_bindings_checksum_func_storage_version(
    ): Short
    /**
     * Returns the FFI contract version as an Int. Bindings and library must agree on it for the
     * calling conventions above to hold.
     */
    fun ffi_ohd_storage_bindings_uniffi_contract_version(
    ): Int
    
}
