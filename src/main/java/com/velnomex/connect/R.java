package com.velnomex.connect;

/**
 * Resource id holder.
 */
public final class R {

    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0c001c;
    }

    public static final class xml {
        private xml() {}
        public static int data_extraction_rules = 0x7f0f0000;
    }
}
