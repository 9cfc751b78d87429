/*
 * Mutable value holder that pairs a sensitivity-class string with an effect string.
 */
package uniffi.ohd_storage

/**
 * Per-grant sensitivity-class rule.
 */
data class GrantSensitivityRuleDto (
    var `sensitivityClass`: kotlin.String, 
    var `effect`: kotlin.String
) {
    companion object
}
