/*
 * Pairs a timestamp with a JSON payload and a mutable progress value that starts at zero.
 */
package app.session;

import org.json.JSONObject;

public final class SessionSnapshot {
    public final long timestamp;
    public final JSONObject payload;
    public float progress;

    public SessionSnapshot(long timestamp, JSONObject payload) {
        this.timestamp = timestamp;
        this.payload = payload;
        this.progress = 0.0f;
    }
}
