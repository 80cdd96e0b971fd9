/*
 * Stand-in for an internal of the marketing SDK (not served by any registry; see Insider), under
 * the name the SDK's components call it by. The logger the geofence component calls; the
 * same logger as Q1_2, to which it hands on.
 */
package com.pelteno.insider;

public final class j {
    private j() {
    }

    public static void a(k message, int priority, Object... args) {
        Q1_2.log(message.name(), priority, args);
    }
}
