package app.session;

import android.app.Activity;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

/**
 * The coordinator's tagging state, per activity (keyed by identity hash): names waiting for a
 * retry, manual names, names tagged, requests queued for the session start or window focus, and
 * the last decision.
 */
public final class ScreenState {
    public final Map<Integer, String> requestNames = new HashMap<>();
    public final Map<Integer, String> manualNames = new HashMap<>();
    public final Map<Integer, String> taggedNames = new HashMap<>();
    public final List<ScreenTagRequest> pendingRequests = new ArrayList<>();
    /** SystemClock.elapsedRealtime of the session start; tag offsets are measured from it. */
    public long sessionStartMs = SystemClock.elapsedRealtime();
    public ScreenTagDecision currentDecision;
    /** The activity in front at the last session end and its screen name, tagged again at the next start. */
    public Pair<WeakReference<Activity>, String> pendingFocus;

    public void enqueue(ScreenTagRequest request) {
        pendingRequests.add(request);
    }
}
