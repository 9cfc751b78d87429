package uniffi.ohd_storage

/** One trust root for emergency requests; default roots are built in. */
data class TrustedAuthorityDto(
    var label: String,
    var scope: String?,
    var publicKeyPem: String?,
    var isDefault: Boolean,
) {
    companion object
}
