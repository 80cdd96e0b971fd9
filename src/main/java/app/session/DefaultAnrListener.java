package app.session;

import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a detected ANR into the session's data: the thread dump taken while the main thread was
 * blocked, its top frame and how long the block lasted.
 */
public final class DefaultAnrListener implements AnrListener {

    @Override
    public void onAnrDetected(Pair anrError, long blockedMs) {
        try {
            JSONObject anr = new JSONObject();
            // The dump is null when the main thread recovered before the watchdog took one.
            if (anrError != null) {
                anr.put("threads", anrError.first);
                anr.put("topOfStack", anrError.second);
            }
            anr.put("blockedMs", blockedMs);
            new EventSaver().saveEvent("ANR", new JSONObject().put("anr", anr), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
