package uniffi.ohd_storage

/**
 * Flat representation of a grant, including its policy rules
 * (event-type rules, channel rules, sensitivity rules, auto-approve
 * list, approval mode).
 */
data class GrantDto (
    var `ulid`: kotlin.String, 
    var `granteeLabel`: kotlin.String, 
    var `granteeKind`: kotlin.String, 
    var `purpose`: kotlin.String?, 
    var `createdAtMs`: kotlin.Long, 
    var `expiresAtMs`: kotlin.Long?, 
    var `revokedAtMs`: kotlin.Long?, 
    var `defaultAction`: kotlin.String, 
    var `approvalMode`: kotlin.String, 
    var `aggregationOnly`: kotlin.Boolean, 
    var `stripNotes`: kotlin.Boolean, 
    var `notifyOnAccess`: kotlin.Boolean, 
    var `eventTypeRules`: List<GrantEventTypeRuleDto>, 
    var `channelRules`: List<GrantChannelRuleDto>, 
    var `sensitivityRules`: List<GrantSensitivityRuleDto>, 
    var `autoApproveEventTypes`: List<kotlin.String>
) {
    /**
     * Empty, but it lets extension functions be declared on GrantDto.Companion and called as
     * GrantDto.name(). Equality and hashCode cover every field, lists included, so changing any
     * var changes both.
     */
    companion object
}
