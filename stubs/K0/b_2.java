/*
 * Stand-in for the observability SDK that MainActivity sets up (no served package carries these
 * names). The core: d initialises it once, f tells whether it is initialised. It sends nothing.
 */
package K0;

import android.content.Context;
import android.util.Log;

public final class b_2 {
    static final String TAG = "Observability";
    private static R0.c_2 configuration;

    private b_2() {
    }

    public static synchronized void d(Context context, R0.c_2 config, A1.a_2 trackingConsent) {
        if (configuration != null) {
            Log.w(TAG, "core already initialised");
            return;
        }
        configuration = config;
        Log.i(TAG, "core initialised for " + context.getPackageName() + ": " + config + ", consent=" + trackingConsent);
    }

    public static synchronized boolean f() {
        return configuration != null;
    }
}
