/*
 * Stand-in for an internal of the marketing SDK (not served by any registry; see Insider), under
 * the name the SDK's components call it by. Its logger: a message at an android.util.Log
 * priority, with its arguments, under the tag "Insider".
 */
package com.pelteno.insider;

import android.util.Log;

import java.util.Arrays;

public final class Q1_2 {
    private Q1_2() {
    }

    public static void a(R1_2 message, int priority, Object... args) {
        log(message.name(), priority, args);
    }

    static void log(String message, int priority, Object[] args) {
        Log.println(priority, Insider.TAG, args.length == 0 ? message : message + " " + Arrays.toString(args));
    }
}
