package uniffi.ohd_storage

/** One event to store; a non-null source with sourceId makes a repeated put a duplicate. */
data class EventInputDto(
    var timestampMs: Long,
    var durationMs: Long?,
    var tzOffsetMinutes: Int?,
    var tzName: String?,
    var eventType: String,
    var channels: List<ChannelValueDto>,
    var deviceId: String?,
    var appName: String?,
    var appVersion: String?,
    var source: String?,
    var sourceId: String?,
    var notes: String?,
    var topLevel: Boolean?,
) {
    companion object
}
