/*
 * Stand-in for an internal of the marketing SDK (not served by any registry; see Insider), under
 * the name the SDK's components call it by. The keys of its preferences.
 */
package com.pelteno.insider;

public enum b1_2 {
    DEBUG_MODE("debug_mode"),
    STORED_LATEST_SESSION_DATA("stored_latest_session_data");

    private final String key;

    b1_2(String key) {
        this.key = key;
    }

    public String b() {
        return key;
    }
}
