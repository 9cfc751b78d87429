/*
 * Declares the storage operations callers use: events, pending events, grants, cases, signers,
 * audit queries, emergency settings and tools. Every method is a plain blocking call with no
 * suspend functions. Each returns DTOs, strings, byte arrays or unsigned counts. Tool calls take
 * and return JSON text rather than typed objects. The empty companion object lets companion
 * extension functions be declared on the interface.
 */
package uniffi.ohd_storage

interface OhdStorageInterface {
    
    fun `approvePending`(`pendingUlid`: kotlin.String, `alsoAutoApproveEventType`: kotlin.Boolean)
    
    fun `auditQuery`(`filter`: AuditFilterDto): List<AuditEntryDto>
    
    /**
     * Takes the same filter type as queryEvents and returns an unsigned ULong.
     */
    fun `countEvents`(`filter`: EventFilterDto): kotlin.ULong
    
    fun `createGrant`(`req`: CreateGrantInputDto): GrantTokenDto
    
    /**
     * Execute one tool by name.
     */
    fun `executeTool`(`name`: kotlin.String, `inputJson`: kotlin.String): kotlin.String
    
    /**
     * Export all data to a byte buffer.
     */
    fun `exportAll`(): kotlin.ByteArray
    
    fun `forceCloseCase`(`caseUlid`: kotlin.String)
    
    /**
     * On-disk file format version.
     */
    fun `formatVersion`(): kotlin.String
    
    fun `getCase`(`caseUlid`: kotlin.String): CaseDetailDto?
    
    /**
     * Read the emergency settings.
     */
    fun `getEmergencyConfig`(): EmergencyConfigDto
    
    fun `issueRetrospectiveGrant`(`caseUlid`: kotlin.String, `req`: RetroGrantInputDto): GrantTokenDto
    
    /**
     * Issue a fresh self-session token.
     */
    fun `issueSelfSessionToken`(): kotlin.String
    
    /**
     * The state filter is nullable, so the call can be made without choosing a case state.
     */
    fun `listCases`(`stateFilter`: CaseStateDto?): List<CaseDto>
    
    fun `listGrants`(`filter`: ListGrantsFilterDto): List<GrantDto>
    
    /**
     * Enumerate every available tool.
     */
    fun `listTools`(): kotlin.String
    
    fun `listPending`(): List<PendingEventDto>
    
    fun `listSigners`(): List<SignerDto>
    
    /**
     * Local storage path.
     */
    fun `path`(): kotlin.String
    
    /**
     * The protocol version this build implements.
     */
    fun `protocolVersion`(): kotlin.String
    
    fun `putEvent`(`input`: EventInputDto): PutEventOutcomeDto
    
    fun `queryEvents`(`filter`: EventFilterDto): List<EventDto>
    
    /**
     * The public key is passed as PEM text, together with its key id, label and algorithm name.
     */
    fun `registerSigner`(`signerKid`: kotlin.String, `signerLabel`: kotlin.String, `sigAlg`: kotlin.String, `publicKeyPem`: kotlin.String): SignerDto
    
    fun `rejectPending`(`pendingUlid`: kotlin.String, `reason`: kotlin.String?)
    
    fun `revokeGrant`(`grantUlid`: kotlin.String, `reason`: kotlin.String?)
    
    fun `revokeSigner`(`signerKid`: kotlin.String)
    
    /**
     * Write the emergency settings.
     */
    fun `setEmergencyConfig`(`cfg`: EmergencyConfigDto)
    
    /**
     * The cutoff is in milliseconds, like expiresAtMs on grants. The result is an unsigned ULong.
     */
    fun `softDeleteEventsBefore`(`cutoffMs`: kotlin.Long): kotlin.ULong
    
    /**
     * Takes a GrantUpdateDto whose label and expiry are both nullable.
     */
    fun `updateGrant`(`grantUlid`: kotlin.String, `update`: GrantUpdateDto)
    
    /**
     * The local user's ULID.
     */
    fun `userUlid`(): kotlin.String
    
    companion object
}
