package uniffi.ohd_storage

/** Result of putEvent: outcome "committed" or "duplicate", with the stored event's ULID. */
data class PutEventOutcomeDto(
    var outcome: String,
    var ulid: String,
    var timestampMs: Long,
    var errorCode: String,
    var errorMessage: String,
) {
    companion object
}
