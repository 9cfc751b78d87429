package com.velnomex.connect;

/**
 * Build-time constants for the `:app` module.
 */
public final class BuildConfig {

    public static final boolean DEBUG = Boolean.parseBoolean("true");

    public static final String APPLICATION_ID = "com.velnomex.connect";

    public static final String BUILD_TYPE = "debug";

    public static final String VERSION_NAME = "0.1.0-beta37";

    public static final int VERSION_CODE = 37;

    /**
     * OIDC client identity.
     */
    public static final String OHD_OIDC_CLIENT_ID = "ohd-connect-android";

    /**
     * Default OAuth redirect URI.
     */
    public static final String OHD_OIDC_REDIRECT = "com.velnomex.connect:/oidc-callback";

    /**
     * Default storage URL for OIDC discovery; empty when none is embedded.
     */
    public static final String OHD_OIDC_STORAGE_URL = "";
}
