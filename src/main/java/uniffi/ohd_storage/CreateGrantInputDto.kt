/*
 * Carries the inputs for creating a grant as one value object: text settings, optional purpose and
 * expiry, rule lists and three boolean flags.
 */
package uniffi.ohd_storage

data class CreateGrantInputDto (
    var `granteeLabel`: kotlin.String, 
    var `granteeKind`: kotlin.String, 
    var `purpose`: kotlin.String?, 
    var `defaultAction`: kotlin.String, 
    var `approvalMode`: kotlin.String, 
    var `expiresAtMs`: kotlin.Long?, 
    var `eventTypeRules`: List<GrantEventTypeRuleDto>, 
    var `channelRules`: List<GrantChannelRuleDto>, 
    var `sensitivityRules`: List<GrantSensitivityRuleDto>, 
    var `writeEventTypeRules`: List<GrantEventTypeRuleDto>, 
    var `autoApproveEventTypes`: List<kotlin.String>, 
    var `aggregationOnly`: kotlin.Boolean, 
    var `stripNotes`: kotlin.Boolean, 
    var `notifyOnAccess`: kotlin.Boolean
) {
    
    /**
     * An empty companion object lets extension members be attached to the type itself.
     */
    companion object
}
