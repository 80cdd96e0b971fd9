/*
 * Stand-in for the observability SDK that MainActivity sets up (no served package carries these
 * names). A logger: each sampled line goes to android.util.Log under the logger's name, with the
 * service name in front, once the logs feature is enabled.
 */
package q1;

import android.util.Log;

public final class a_2 {
    private final String service;
    private final String name;
    private final float sampleRate;

    a_2(String service, String name, float sampleRate) {
        this.service = service;
        this.name = name;
        this.sampleRate = sampleRate;
    }

    private boolean sampled() {
        return b_2.enabled != null && Math.random() * 100 < sampleRate;
    }

    /** Sends a line. */
    public void d(String message) {
        if (sampled()) {
            Log.i(name, "[" + service + "] " + message);
        }
    }

    /** Sends a line with the error that came with it. */
    public void a(String message, Throwable error) {
        if (sampled()) {
            Log.e(name, "[" + service + "] " + message, error);
        }
    }

    /**
     * Logger builder: h service, g sample rate in percent, e name; a builds. f (network info) and
     * d (logcat) are taken and not acted on: every line goes to android.util.Log.
     */
    public static final class a_3 {
        private float sampleRate = 100f;
        private String service = "";
        private String name = "Logger";

        public a_3 f(boolean networkInfo) {
            return this;
        }

        public a_3 h(String service) {
            this.service = service;
            return this;
        }

        public a_3 d(boolean logcat) {
            return this;
        }

        public a_3 g(float sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public a_3 e(String name) {
            this.name = name;
            return this;
        }

        public a_2 a() {
            return new a_2(service, name, sampleRate);
        }
    }
}
