/*
 * Stand-in for an internal of the marketing SDK (not served by any registry; see Insider), under
 * the name the SDK's components call it by. Its debug flag, read from its preferences.
 */
package com.pelteno.insider;

public final class n1_2 {
    public static boolean h;

    private n1_2() {
    }
}
