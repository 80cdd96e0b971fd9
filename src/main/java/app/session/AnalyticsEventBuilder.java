package app.session;

import java.util.HashMap;

/**
 * Builds telemetry events for Analytics: the name replaces "#event#" in eventName, the site of
 * an error and the other parameters are sent as strings. send takes its own level scale: 1 debug,
 * 2 error, 3 warning, 4 info; any other level sends nothing. After send the builder starts a new
 * event, so one builder can report one event after another (CancelEventEmitter).
 */
public final class AnalyticsEventBuilder {

    public String eventName = "[ #event# ]";
    public HashMap<String, String> params = new HashMap<>();

    public AnalyticsEventBuilder event(String name) {
        this.eventName = this.eventName.replace("#event#", name);
        return this;
    }

    public AnalyticsEventBuilder site(String siteOfError) {
        return add("site_of_error", siteOfError);
    }

    /** A repeated key overwrites the earlier value. */
    public AnalyticsEventBuilder add(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    public AnalyticsEventBuilder addInt(String key, int value) {
        return add(key, String.valueOf(value));
    }

    public void send(int level) {
        if (level == 1) {
            Analytics.logDebug(eventName, params);
        } else if (level == 2) {
            Analytics.logError(eventName, params);
        } else if (level == 3) {
            Analytics.logWarning(eventName, params);
        } else if (level == 4) {
            Analytics.logEvent(eventName, params);
        }
        this.eventName = "[ #event# ]";
        this.params = new HashMap<>();
    }
}
