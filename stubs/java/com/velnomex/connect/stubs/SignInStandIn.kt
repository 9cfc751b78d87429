// Stand-in for the OIDC sign-in service, which is a host service and is not rebuilt here.
// It signs in at once and returns a new identity for the given client id and redirect.
package com.velnomex.connect.stubs

import com.velnomex.connect.data.LinkedIdentity
import java.util.UUID

object SignInStandIn {
    fun signIn(clientId: String, redirectUri: String, label: String?): LinkedIdentity {
        require(clientId.isNotBlank()) { "No OIDC client id" }
        require(redirectUri.contains(":/")) { "Invalid redirect URI: $redirectUri" }
        return LinkedIdentity(
            provider = "ohd-oidc",
            sub = UUID.randomUUID().toString(),
            displayLabel = label?.trim()?.ifBlank { null },
            linkedAtMs = System.currentTimeMillis(),
        )
    }
}
