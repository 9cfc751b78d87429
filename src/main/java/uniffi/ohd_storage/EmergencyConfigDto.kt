/*
 * Holds emergency-access settings in one mutable data class, so equality, hashing and copy cover
 * all twelve properties.
 */
package uniffi.ohd_storage

data class EmergencyConfigDto(
    var enabled: Boolean,
    var bluetoothBeacon: Boolean,
    var approvalTimeoutSeconds: Int,
    var defaultActionOnTimeout: String,
    var lockScreenVisibility: String,
    var historyWindowHours: Int,
    var channelPathsAllowed: List<String>,
    var sensitivityClassesAllowed: List<String>,
    var shareLocation: Boolean,
    var trustedAuthorities: List<TrustedAuthorityDto>,
    var bystanderProxyEnabled: Boolean,
    var updatedAtMs: Long,
) {
    /**
     * Empty, but lets extension members be declared on the type itself.
     */
    companion object
}
