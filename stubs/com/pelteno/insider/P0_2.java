/*
 * Stand-in for an internal of the marketing SDK (not served by any registry; see Insider), under
 * the name the SDK's components call it by. Its sender of session payloads. No backend is
 * reachable from here, so it writes the payload it would send to the log instead of sending it.
 */
package com.pelteno.insider;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class P0_2 {
    private final Context context;

    public P0_2(Context context) {
        this.context = context;
    }

    /** Sends on a thread of its own, then calls callback.a(). */
    public void k(JSONObject payload, p1_2 callback) {
        new Thread(() -> {
            i(payload);
            callback.a();
        }, "InsiderSender").start();
    }

    /** Sends on the calling thread. */
    public void i(JSONObject payload) {
        Log.i(Insider.TAG, "session payload of " + context.getPackageName() + " (would be sent): " + payload);
    }
}
