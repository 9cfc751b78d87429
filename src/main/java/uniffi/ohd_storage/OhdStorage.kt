/*
 * Wraps a native storage object in a Kotlin handle, and every method follows the same steps: lower
 * the arguments with FfiConverter objects, call one native function with a fresh
 * UniffiRustCallStatus, check that status, then lift the returned value. A call counter keeps the
 * native object alive. It starts at 1 for the handle itself. callWithPointer adds 1 for each call
 * in progress, and destroy removes the initial 1. Whichever decrement reaches zero runs
 * cleanable.clean(), which holds UniffiCleanAction and its native free. Instances come from the
 * companion's create and open factories, which lift the pointer the native constructor returns.
 */
package uniffi.ohd_storage

import com.sun.jna.Pointer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Handle to a native storage object. The native side is freed once the
 * handle has been destroyed and no call is using it any more.
 */
open class OhdStorage: Disposable, AutoCloseable, OhdStorageInterface
{

    // Takes the native pointer as the handle's own reference; the counter's starting value of 1
    // stands for it.
    constructor(pointer: Pointer) {
        this.pointer = pointer
        // The clean action captures only the pointer, so registering it does not tie the action to
        // this handle.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    /**
     * This constructor can be used to instantiate a fake object. Any
     * attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    constructor(noPointer: NoPointer) {
        // With a null pointer, any method call reaches pointer!! in uniffiClonePointer and throws
        // there, before any native method is called.
        this.pointer = null
        // `pointer` was just set to null, so the registered action's run does nothing when
        // cleaning happens.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    // Null only for objects built with the NoPointer constructor.
    protected val pointer: Pointer?
    protected val cleanable: UniffiCleaner.Cleanable

    // Lets destroy remove the handle's own reference at most once, even when called repeatedly or
    // from several threads.
    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // Counts the handle's own reference plus calls in progress. Example: an idle handle is 1 and
    // two concurrent calls raise it to 3. If destroy then runs, it drops to 2, and the second call
    // to finish takes it to 0 and cleans.
    private val callCounter: AtomicLong = AtomicLong(1L)

    // After the first call, later calls see wasDestroyed already true and do nothing, so the
    // counter is decremented only once for the initial 1.
    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Runs only if no call is in progress; otherwise the last call to finish in
                // callWithPointer runs the clean.
                cleanable.clean()
            }
        }
    }

    @Synchronized
    override fun close() {
        // Delegates to destroy, so closing through AutoCloseable (for example in a `use` block)
        // releases the native object the same way.
        this.destroy()
    }

    // Every native method goes through this wrapper, which holds a counted reference for the whole
    // call so the pointer cannot be freed while it is in use.
    internal inline fun <R> callWithPointer(block: (ptr: Pointer) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            // Reads the counter fresh on each retry; the compare-and-set below fails if another
            // thread changed it in between, and the loop then checks again.
            val c = this.callCounter.get()
            // Zero means destroy has run and every call has finished, so the clean may already
            // have freed the native object.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Refuses to increment past Long.MAX_VALUE, which would wrap the counter negative.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the pointer being freed concurrently.
        try {
            // The block receives the pointer returned by the native clone function, not the stored
            // pointer itself.
            return block(this.uniffiClonePointer())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // The finally block pairs this decrement with the increment even when the block
                // throws; if destroy ran during the call, this decrement reaches zero and performs
                // the free.
                cleanable.clean()
            }
        }
    }

    // A nested class rather than a closure, so the clean action holds no
    // reference to `this`.
    private class UniffiCleanAction(private val pointer: Pointer?) : Runnable {
        /**
         * For a handle built with NoPointer the pointer is null and nothing is freed.
         */
        override fun run() {
            pointer?.let { ptr ->
                val status = UniffiRustCallStatus()
                // Frees through the pointer captured at construction, using its own status object.
                UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_free_ohdstorage(ptr, status)
                uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
            }
        }
    }

    // The pointer!! throws NullPointerException on a NoPointer handle; otherwise each call creates
    // a new pointer from the native clone function.
    fun uniffiClonePointer(): Pointer {
        val status = UniffiRustCallStatus()
        val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_clone_ohdstorage(pointer!!, status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return value
    }

    /** Approves a pending event; optionally auto-approves its event type from now on. */
    @Throws(OhdException::class) override fun approvePending(`pendingUlid`: kotlin.String, `alsoAutoApproveEventType`: kotlin.Boolean) =
        callWithPointer {
    // Returns Unit; the status is checked with OhdException.ErrorHandler, which matches the
    // @Throws(OhdException::class) declaration.
    val _status = UniffiRustCallStatus()
    UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_approve_pending(
        it,
        FfiConverterString.lower(`pendingUlid`),FfiConverterBoolean.lower(`alsoAutoApproveEventType`),_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    }
    

    
    
    /** Queries the audit log with the given filter. */
    @Throws(OhdException::class) override fun `auditQuery`(`filter`: AuditFilterDto): List<AuditEntryDto> =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    // The native result is returned from the callWithPointer block as is; it is lifted only after
    // the counter has been decremented again.
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_audit_query(
        it,
        FfiConverterTypeAuditFilterDto.lower(`filter`),_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    value
    }.let {
        // Turns the returned buffer into a list of AuditEntryDto.
        FfiConverterSequenceTypeAuditEntryDto.lift(it)
    }
    

    
    
    /** Counts the events matching the filter. */
    @Throws(OhdException::class) override fun `countEvents`(`filter`: EventFilterDto): kotlin.ULong =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    // The count comes back as a raw value and FfiConverterULong lifts it to an unsigned Kotlin
    // ULong.
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_count_events(
        it,
        FfiConverterTypeEventFilterDto.lower(`filter`),_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    value
    }.let {
        FfiConverterULong.lift(it)
    }
    

    
    
    /** Creates a new grant and returns its token. */
    @Throws(OhdException::class) override fun `createGrant`(`req`: CreateGrantInputDto): GrantTokenDto =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    // The token is lifted with FfiConverterTypeGrantTokenDto after the call;
    // issueRetrospectiveGrant lifts its token the same way.
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_create_grant(
        it,
        FfiConverterTypeCreateGrantInputDto.lower(`req`),_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    value
    }.let {
        FfiConverterTypeGrantTokenDto.lift(it)
    }
    

    
    
    /** Executes the named tool with JSON input and returns its result. */
    override fun `executeTool`(`name`: kotlin.String, `inputJson`: kotlin.String): kotlin.String =
        callWithPointer {
    // Both strings are lowered in order, name first and then the JSON input, and the result comes
    // back as a string.
    val _status = UniffiRustCallStatus()
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_execute_tool(
        it,
        FfiConverterString.lower(`name`),FfiConverterString.lower(`inputJson`),_status)
    // Unlike most methods here, the status is checked with UniffiNullRustCallStatusErrorHandler
    // and no @Throws is declared.
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
    value
    }.let {
        FfiConverterString.lift(it)
    }
    

    
    
    /** Exports all stored data as bytes. */
    @Throws(OhdException::class) override fun `exportAll`(): kotlin.ByteArray =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    // Takes no argument besides the handle; the result is lifted as a ByteArray.
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_export_all(
        it,_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    value
    }.let {
        FfiConverterByteArray.lift(it)
    }
    

    
    
    /** Force-closes a case. */
    @Throws(OhdException::class) override fun `forceCloseCase`(`caseUlid`: kotlin.String) =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    // Returns Unit, so only the status check reports a failure.
    UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_force_close_case(
        it,
        FfiConverterString.lower(`caseUlid`),_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    }
    

    
    
    // Returns a string and declares no @Throws; its status is checked with
    // UniffiNullRustCallStatusErrorHandler.
    override fun `formatVersion`(): kotlin.String =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_format_version(
        it,_status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
    value
    }.let {
        FfiConverterString.lift(it)
    }
    

    
    
    /** Reads a single case by ULID. */
    @Throws(OhdException::class) override fun `getCase`(`caseUlid`: kotlin.String): CaseDetailDto? =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    // The result type is nullable, so lifting with FfiConverterTypeCaseDetailDto can yield null.
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_get_case(
        it,
        FfiConverterString.lower(`caseUlid`),_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    value
    }.let {
        FfiConverterTypeCaseDetailDto.lift(it)
    }
    

    
    
    /** Reads the emergency config. */
    @Throws(OhdException::class) override fun `getEmergencyConfig`(): EmergencyConfigDto =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    // The config returned here is the same DTO type that setEmergencyConfig lowers.
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_get_emergency_config(
        it,_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    value
    }.let {
        FfiConverterTypeEmergencyConfigDto.lift(it)
    }
    

    
    
    /** Issues a retrospective grant for the given case and returns its token. */
    @Throws(OhdException::class) override fun `issueRetrospectiveGrant`(`caseUlid`: kotlin.String, `req`: RetroGrantInputDto): GrantTokenDto =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_issue_retrospective_grant(
        it,
        FfiConverterString.lower(`caseUlid`),FfiConverterTypeRetroGrantInputDto.lower(`req`),_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    value
    }.let {
        FfiConverterTypeGrantTokenDto.lift(it)
    }
    

    
    
    /** Mints a self-session token. */
    @Throws(OhdException::class) override fun `issueSelfSessionToken`(): kotlin.String =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    // Takes no input besides the handle; the token comes back as a plain string.
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_issue_self_session_token(
        it,_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    value
    }.let {
        FfiConverterString.lift(it)
    }
    

    
    
    /** Lists cases, optionally filtered by state. */
    @Throws(OhdException::class) override fun `listCases`(`stateFilter`: CaseStateDto?): List<CaseDto> =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_list_cases(
        it,
        FfiConverterOptionalTypeCaseStateDto.lower(`stateFilter`),_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    value
    }.let {
        FfiConverterSequenceTypeCaseDto.lift(it)
    }
    

    
    
    /** Lists grants matching the filter. */
    @Throws(OhdException::class) override fun `listGrants`(`filter`: ListGrantsFilterDto): List<GrantDto> =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    // The filter DTO is lowered, and the result is lifted into a list of GrantDto.
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_list_grants(
        it,
        FfiConverterTypeListGrantsFilterDto.lower(`filter`),_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    value
    }.let {
        FfiConverterSequenceTypeGrantDto.lift(it)
    }
    

    
    
    /** Lists pending events. */
    @Throws(OhdException::class) override fun `listPending`(): List<PendingEventDto> =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    // The pending events listed here are identified by the ULIDs that approvePending and
    // rejectPending take.
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_list_pending(
        it,_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    value
    }.let {
        FfiConverterSequenceTypePendingEventDto.lift(it)
    }
    

    
    
    /** Lists the registered signers. */
    @Throws(OhdException::class) override fun `listSigners`(): List<SignerDto> =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    // Lifts the list of SignerDto, the same type that registerSigner returns.
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_list_signers(
        it,_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    value
    }.let {
        FfiConverterSequenceTypeSignerDto.lift(it)
    }
    

    
    
    /** Returns the tool catalog as a string. */
    override fun `listTools`(): kotlin.String =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_list_tools(
        it,_status)
    // Like executeTool, declares no @Throws and checks the status with
    // UniffiNullRustCallStatusErrorHandler.
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
    value
    }.let {
        FfiConverterString.lift(it)
    }
    

    
    
    // Returns a string with the null status handler and no @Throws, like formatVersion.
    override fun `path`(): kotlin.String =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_path(
        it,_status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
    value
    }.let {
        FfiConverterString.lift(it)
    }
    

    
    
    // Follows the same pattern as formatVersion and path.
    override fun `protocolVersion`(): kotlin.String =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_protocol_version(
        it,_status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
    value
    }.let {
        FfiConverterString.lift(it)
    }
    

    
    
    /** Insert one event. */
    @Throws(OhdException::class) override fun `putEvent`(`input`: EventInputDto): PutEventOutcomeDto =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    // The event DTO is lowered and the outcome is lifted into PutEventOutcomeDto.
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_put_event(
        it,
        FfiConverterTypeEventInputDto.lower(`input`),_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    value
    }.let {
        FfiConverterTypePutEventOutcomeDto.lift(it)
    }
    

    
    
    /** Reads the events matching the filter. */
    @Throws(OhdException::class) override fun `queryEvents`(`filter`: EventFilterDto): List<EventDto> =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    // Takes the same EventFilterDto as countEvents, but lifts a list of EventDto instead of a
    // count.
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_query_events(
        it,
        FfiConverterTypeEventFilterDto.lower(`filter`),_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    value
    }.let {
        FfiConverterSequenceTypeEventDto.lift(it)
    }
    

    
    
    /** Registers a signer with its public key. */
    @Throws(OhdException::class) override fun `registerSigner`(`signerKid`: kotlin.String, `signerLabel`: kotlin.String, `sigAlg`: kotlin.String, `publicKeyPem`: kotlin.String): SignerDto =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_register_signer(
        it,
        FfiConverterString.lower(`signerKid`),FfiConverterString.lower(`signerLabel`),FfiConverterString.lower(`sigAlg`),FfiConverterString.lower(`publicKeyPem`),_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    value
    }.let {
        FfiConverterTypeSignerDto.lift(it)
    }
    

    
    
    /** Rejects a pending event, with an optional reason. */
    @Throws(OhdException::class) override fun `rejectPending`(`pendingUlid`: kotlin.String, `reason`: kotlin.String?) =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_reject_pending(
        it,
        FfiConverterString.lower(`pendingUlid`),FfiConverterOptionalString.lower(`reason`),_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    }
    

    
    
    /** Revokes a grant, with an optional reason. */
    @Throws(OhdException::class) override fun `revokeGrant`(`grantUlid`: kotlin.String, `reason`: kotlin.String?) =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    // Returns Unit; the grant ULID is lowered before the optional reason.
    UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_revoke_grant(
        it,
        FfiConverterString.lower(`grantUlid`),FfiConverterOptionalString.lower(`reason`),_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    }
    

    
    
    /** Revokes a registered signer. */
    @Throws(OhdException::class) override fun `revokeSigner`(`signerKid`: kotlin.String) =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    // Takes only the key id, the same value that registerSigner received as signerKid.
    UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_revoke_signer(
        it,
        FfiConverterString.lower(`signerKid`),_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    }
    

    
    
    /** Replaces the emergency config. */
    @Throws(OhdException::class) override fun `setEmergencyConfig`(`cfg`: EmergencyConfigDto) =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    // Returns Unit; the whole config DTO is lowered, matching the type that getEmergencyConfig
    // returns.
    UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_set_emergency_config(
        it,
        FfiConverterTypeEmergencyConfigDto.lower(`cfg`),_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    }
    

    
    
    /** Soft-deletes events older than `cutoffMs`. */
    @Throws(OhdException::class) override fun `softDeleteEventsBefore`(`cutoffMs`: kotlin.Long): kotlin.ULong =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_soft_delete_events_before(
        it,
        FfiConverterLong.lower(`cutoffMs`),_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    value
    }.let {
        FfiConverterULong.lift(it)
    }
    

    
    
    /** Updates a grant's mutable fields. */
    @Throws(OhdException::class) override fun `updateGrant`(`grantUlid`: kotlin.String, `update`: GrantUpdateDto) =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    // Returns Unit; the grant ULID is lowered before the update DTO.
    UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_update_grant(
        it,
        FfiConverterString.lower(`grantUlid`),FfiConverterTypeGrantUpdateDto.lower(`update`),_status)
    uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
    }
    

    
    
    // Returns a string with the null status handler and no @Throws.
    override fun `userUlid`(): kotlin.String =
        callWithPointer {
    val _status = UniffiRustCallStatus()
    val value = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_method_ohdstorage_user_ulid(
        it,_status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
    value
    }.let {
        FfiConverterString.lift(it)
    }
    

    

    
    // Both factories wrap the pointer that the native side returns in a fresh OhdStorage with its
    // count at 1.
    companion object {
        /** Creates the file at `path` with the given hex-encoded key. */
        @Throws(OhdException::class)
        fun `create`(`path`: kotlin.String, `keyHex`: kotlin.String): OhdStorage {
            // No handle exists yet, so this call bypasses callWithPointer and passes no object
            // pointer, only the two lowered strings.
            val _status = UniffiRustCallStatus()
            val pointer = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_constructor_ohdstorage_create(
        FfiConverterString.lower(`path`),FfiConverterString.lower(`keyHex`),_status)
            // Checked before lifting, so a failed create throws and no handle is built or
            // registered with the cleaner.
            uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
            // Wraps the new pointer in a handle whose counter starts at 1, and closing that handle
            // frees it.
            return FfiConverterTypeOhdStorage.lift(pointer)
        }
        
        /** Opens an existing file at `path` with the given hex-encoded key. */
        @Throws(OhdException::class)
        fun `open`(`path`: kotlin.String, `keyHex`: kotlin.String): OhdStorage {
            val _status = UniffiRustCallStatus()
            // Takes the same arguments as create, but calls the native open constructor.
            val pointer = UniffiLib.INSTANCE.uniffi_ohd_storage_bindings_fn_constructor_ohdstorage_open(
        FfiConverterString.lower(`path`),FfiConverterString.lower(`keyHex`),_status)
            uniffiCheckCallStatus(OhdException.ErrorHandler, _status)
            // As with create, the caller owns the returned handle and must destroy or close it to
            // drop the initial count.
            return FfiConverterTypeOhdStorage.lift(pointer)
        }
    }
    

}
