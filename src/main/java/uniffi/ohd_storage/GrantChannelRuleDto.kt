package uniffi.ohd_storage

/**
 * Per-channel rule: event type, channel path within it, and the rule's effect.
 */
data class GrantChannelRuleDto (
    var `eventType`: kotlin.String, 
    var `channelPath`: kotlin.String, 
    var `effect`: kotlin.String
) {
    /**
     * Empty companion lets callers attach extension members to the type.
     */
    companion object
}
