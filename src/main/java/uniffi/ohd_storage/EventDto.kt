/*
 * Carries one event and its channel values as a mutable data class; four fields are nullable and
 * may be absent.
 */
package uniffi.ohd_storage

data class EventDto(
    var ulid: String,
    var timestampMs: Long,
    var durationMs: Long?,
    var eventType: String,
    var channels: List<ChannelValueDto>,
    var notes: String?,
    var source: String?,
    var deletedAtMs: Long?,
    var topLevel: Boolean,
) {
    companion object
}
