/*
 * Holds one immutable remote log record, compares and hashes it by value, and renders it as a JSON
 * string whose keys partly differ from the field names. LogEntryFactory fills every field at call
 * time. The constructor rejects null for each object field, which lets hashCode call hashCode on
 * them directly.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Single log entry for remote logging.
 *
 * Event params are nested under a "params" object when serialized:
 *
 *   { "date": "...", "timeline": 123, "logLevel": "debug",
 *     "tag": "...", "params": { ... }, ... }
 */
public final class LogEntry {

    public final String date;
    public final String tag;
    public final String deviceId;
    public final String logLevel;
    /**
     * Elapsed time from ActivityHelper.elapsedSince, as supplied by the factory.
     */
    public final float timeline;
    public final String screen;
    /**
     * Previous session ID chosen by the factory, or an empty string when there is none; it is
     * compared and hashed but never written by toString.
     */
    public final String lastSessionId;
    public final String sessionId;
    public final JSONObject params;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, kept apart from the formatted date
     * string.
     */
    public final long time;
    public final String osVersion;
    public final String deviceModel;
    public final String appVersion;
    public final String appPackage;

    public LogEntry(
            String date, String tag, String deviceId, String logLevel,
            float timeline, String screen, String lastSessionId, String sessionId,
            JSONObject params,
            long time, String osVersion, String deviceModel,
            String appVersion, String appPackage
    ) {
        // For three checks the messages use the JSON spellings deviceID, lastSessionID and
        // sessionID rather than the field names.
        if (date == null) throw new NullPointerException("date");
        if (tag == null) throw new NullPointerException("tag");
        if (deviceId == null) throw new NullPointerException("deviceID");
        if (logLevel == null) throw new NullPointerException("logLevel");
        if (screen == null) throw new NullPointerException("screen");
        if (lastSessionId == null) throw new NullPointerException("lastSessionID");
        if (sessionId == null) throw new NullPointerException("sessionID");
        if (params == null) throw new NullPointerException("params");
        if (osVersion == null) throw new NullPointerException("osVersion");
        if (deviceModel == null) throw new NullPointerException("deviceModel");
        if (appVersion == null) throw new NullPointerException("appVersion");
        if (appPackage == null) throw new NullPointerException("appPackage");

        this.date = date;
        this.tag = tag;
        this.deviceId = deviceId;
        this.logLevel = logLevel;
        this.timeline = timeline;
        this.screen = screen;
        this.lastSessionId = lastSessionId;
        this.sessionId = sessionId;
        this.params = params;
        this.time = time;
        this.osVersion = osVersion;
        this.deviceModel = deviceModel;
        this.appVersion = appVersion;
        this.appPackage = appPackage;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LogEntry)) return false;
        LogEntry e = (LogEntry) other;
        if (!Intrinsics.areEqual(date, e.date)) return false;
        if (!Intrinsics.areEqual(tag, e.tag)) return false;
        if (!Intrinsics.areEqual(deviceId, e.deviceId)) return false;
        if (!Intrinsics.areEqual(logLevel, e.logLevel)) return false;
        // Float.compare treats NaN as equal to itself and tells 0.0 from -0.0, which keeps equals
        // consistent with Float.hashCode below.
        if (Float.compare(timeline, e.timeline) != 0) return false;
        if (!Intrinsics.areEqual(screen, e.screen)) return false;
        if (!Intrinsics.areEqual(lastSessionId, e.lastSessionId)) return false;
        if (!Intrinsics.areEqual(sessionId, e.sessionId)) return false;
        if (!Intrinsics.areEqual(params, e.params)) return false;
        if (time != e.time) return false;
        if (!Intrinsics.areEqual("3.8.13", "3.8.13")) return false;
        if (!Intrinsics.areEqual(osVersion, e.osVersion)) return false;
        if (!Intrinsics.areEqual(deviceModel, e.deviceModel)) return false;
        if (!Intrinsics.areEqual(appVersion, e.appVersion)) return false;
        if (!Intrinsics.areEqual(appPackage, e.appPackage)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Fields are folded with multiplier 31 in the same order equals checks them; two fixed
        // terms between time and osVersion add the same amount to every entry.
        int result = HashCombiner.combineHash(HashCombiner.combineHash(HashCombiner.combineHash(date.hashCode() * 31, 31, tag), 31, deviceId), 31, logLevel);
        result = HashCombiner.combineHash(HashCombiner.combineHash(HashCombiner.combineHash((result + Float.hashCode(timeline)) * 31, 31, screen), 31, lastSessionId), 31, sessionId);
        result = (params.hashCode() + result) * 31;
        result = HashUtil.combineHash(time, result, 31);
        result = HashCombiner.combineHash(HashCombiner.combineHash(HashCombiner.combineHash((((result + Integer.hashCode(1)) * 31) + 1504282739) * 31, 31, osVersion), 31, deviceModel), 31, appVersion);
        return appPackage.hashCode() + result;
    }

    @Override
    public String toString() {
        // JSONObject.put declares the checked JSONException, so the body is wrapped and any
        // throwable is rethrown unchanged through sneakyThrow.
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("date", date);
            // Boxed as Float so the JSON value is written as a number.
            json.put("timeline", Float.valueOf(timeline));
            json.put("logLevel", logLevel);
            json.put("tag", tag);
            json.put("params", params);
            // The keys deviceID, sessionID, os and bundleIdentifier differ from the field names;
            // platform and sdkVersion are constants not stored in the entry, and lastSessionId is
            // left out.
            json.put("deviceID", deviceId);
            json.put("sessionID", sessionId);
            json.put("screen", screen);
            json.put("platform", 1);
            json.put("sdkVersion", "3.8.13");
            json.put("deviceModel", deviceModel);
            json.put("time", time);
            json.put("appVersion", appVersion);
            json.put("os", osVersion);
            json.put("bundleIdentifier", appPackage);

            String result = json.toString();
            return result;
        } catch (Throwable th) {
            // sneakyThrow throws itself, so this throw never runs; it only tells the compiler the
            // method ends here.
            throw sneakyThrow(th);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates without
        // wrapping.
        throw (T) thrown;
    }
}
