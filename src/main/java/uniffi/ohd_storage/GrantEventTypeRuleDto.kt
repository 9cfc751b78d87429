/*
 * Mutable value holder that pairs an event-type string with an effect string.
 */
package uniffi.ohd_storage

/**
 * Per-grant event-type rule.
 */
data class GrantEventTypeRuleDto (
    var `eventType`: kotlin.String, 
    var `effect`: kotlin.String
) {
    companion object
}
