/*
 * Stand-in for the observability SDK that MainActivity sets up (no served package carries these
 * names). Enables the trace feature.
 */
package C1;

import android.util.Log;

public final class b_2 {
    static volatile c_2 enabled;

    private b_2() {
    }

    public static void a(c_2 configuration) {
        enabled = configuration;
        Log.i("Observability", "trace feature enabled");
    }
}
