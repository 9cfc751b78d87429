package com.velnomex.connect.data

import uniffi.ohd_storage.EmergencyConfigDto
import uniffi.ohd_storage.TrustedAuthorityDto

/** One trusted authority root; [removable] is false for the store's built-in (default) roots. */
data class TrustRoot(
    val id: String,
    val name: String,
    val scope: String,
    val removable: Boolean,
    val publicKeyPem: String? = null,
)

/** The emergency settings the screen edits, as kept by the store's `EmergencyConfigDto`. */
data class EmergencyConfig(
    val enabled: Boolean,
    val bluetoothBeacon: Boolean,
    val approvalTimeoutSeconds: Int,
    val defaultActionOnTimeout: String,
    val lockScreenVisibility: String,
    val historyWindowHours: Int,
    val channelPathsAllowed: List<String>,
    val sensitivityClassesAllowed: List<String>,
    val shareLocation: Boolean,
    val trustRoots: List<TrustRoot>,
    val bystanderProxyEnabled: Boolean,
    val updatedAtMs: Long,
) {
    fun toDto() = EmergencyConfigDto(
        enabled = enabled,
        bluetoothBeacon = bluetoothBeacon,
        approvalTimeoutSeconds = approvalTimeoutSeconds,
        defaultActionOnTimeout = defaultActionOnTimeout,
        lockScreenVisibility = lockScreenVisibility,
        historyWindowHours = historyWindowHours,
        channelPathsAllowed = channelPathsAllowed,
        sensitivityClassesAllowed = sensitivityClassesAllowed,
        shareLocation = shareLocation,
        trustedAuthorities = trustRoots.map {
            TrustedAuthorityDto(it.name, it.scope.ifBlank { null }, it.publicKeyPem, isDefault = !it.removable)
        },
        bystanderProxyEnabled = bystanderProxyEnabled,
        updatedAtMs = updatedAtMs,
    )

    companion object {
        // A root is identified by its name: the add dialog refuses a second root with the same name.
        fun fromDto(dto: EmergencyConfigDto) = EmergencyConfig(
            enabled = dto.enabled,
            bluetoothBeacon = dto.bluetoothBeacon,
            approvalTimeoutSeconds = dto.approvalTimeoutSeconds,
            defaultActionOnTimeout = dto.defaultActionOnTimeout,
            lockScreenVisibility = dto.lockScreenVisibility,
            historyWindowHours = dto.historyWindowHours,
            channelPathsAllowed = dto.channelPathsAllowed,
            sensitivityClassesAllowed = dto.sensitivityClassesAllowed,
            shareLocation = dto.shareLocation,
            trustRoots = dto.trustedAuthorities.map {
                TrustRoot(it.label, it.label, it.scope.orEmpty(), removable = !it.isDefault, publicKeyPem = it.publicKeyPem)
            },
            bystanderProxyEnabled = dto.bystanderProxyEnabled,
            updatedAtMs = dto.updatedAtMs,
        )
    }
}
