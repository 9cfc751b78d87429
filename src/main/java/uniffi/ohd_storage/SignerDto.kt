/*
 * Describes one signer's key and algorithm, with registration and optional revocation times.
 */
package uniffi.ohd_storage

data class SignerDto(
    var signerKid: String,
    var signerLabel: String,
    var sigAlg: String,
    var publicKeyPem: String,
    var registeredAtMs: Long,
    var revokedAtMs: Long?,
) {
    companion object
}
