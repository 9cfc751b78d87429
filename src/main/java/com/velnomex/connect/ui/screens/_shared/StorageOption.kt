package com.velnomex.connect.ui.screens._shared

/** Where to store the OHD file. */
enum class StorageOption {
    /** On this phone. */
    OnDevice,

    /** OHD Cloud. */
    OhdCloud,

    /** A user-supplied endpoint. */
    SelfHosted,

    /** OHD Storage hosted by a provider. */
    ProviderHosted,
}
