/*
 * Holds a scalar for one channel path, tagged with a ValueKind, beside nullable real, integer,
 * boolean, text and enum-ordinal slots.
 */
package uniffi.ohd_storage

/**
 * Per-channel scalar value.
 */
data class ChannelValueDto (
    var `channelPath`: kotlin.String, 
    var `valueKind`: ValueKind, 
    var `realValue`: kotlin.Double?, 
    var `intValue`: kotlin.Long?, 
    var `boolValue`: kotlin.Boolean?, 
    var `textValue`: kotlin.String?, 
    var `enumOrdinal`: kotlin.Int?
) {
    companion object
}
