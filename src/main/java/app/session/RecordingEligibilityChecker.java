/*
 * Decides whether a screen request for an activity may be recorded by running gates in a fixed
 * order and returning the first skip reason hit, or a GateResult with no reason when all pass. The
 * order is initialization, active session, session epoch, resumed activity, then window focus.
 */
package app.session;

import android.app.Activity;

import java.util.LinkedHashMap;

public final class RecordingEligibilityChecker {
    public final PendingMarker sessionRepository;
    public final LinkedHashMap cache;

    public RecordingEligibilityChecker(PendingMarker sessionRepository) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sessionRepository, "sessionRepository");
        this.sessionRepository = sessionRepository;
        cache = new LinkedHashMap<>();
    }

    public final GateResult evaluate(
            Activity activity,
            ScreenTagRequest request,
            WeakListenerRegistry tracker,
            ScreenState stateStore,
            boolean initialized
    ) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(request, "request");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tracker, "tracker");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stateStore, "stateStore");

        if (!initialized) return new GateResult(SkipReason2.NOT_INITIALIZED);

        // Throws ClassCastException unless the repository is a SessionDataStore.
        if (!((SessionDataStore) sessionRepository).sdkActive.get()) {
            return new GateResult(SkipReason2.SESSION_INACTIVE);
        }

        LifecycleManager lm = LifecycleManager.instance;
        long activeEpoch = lm != null ? lm.getEpoch() : 0L;
        // An absent manager or an epoch of 0 disables this check; otherwise a request from another
        // epoch, such as 3 against an active 4, is skipped.
        if (activeEpoch > 0L && request.epoch != activeEpoch) {
            return new GateResult(SkipReason2.SESSION_EPOCH_MISMATCH);
        }

        int activityId = System.identityHashCode(activity);

        if (!tracker.listeners.contains(activityId)) {
            return new GateResult(SkipReason2.ACTIVITY_NOT_RESUMED);
        }

        // Focus is checked only for non-AUTO requests or when more than one activity is tracked; a
        // lone AUTO activity passes without it.
        if (request.mode != ScreenMode.AUTO || tracker.listeners.size() > 1) {
            Boolean hasFocus = (Boolean) tracker.keyedListeners.get(activityId);
            // A cached true skips the live query; a cached false or a missing entry falls back to
            // hasWindowFocus, where an exception counts as no focus.
            boolean noFocus = hasFocus != null ? !hasFocus : true;

            if (noFocus) {
                boolean focusActual;
                try {
                    focusActual = activity.hasWindowFocus();
                } catch (Exception e) {
                    focusActual = false;
                }
                if (!focusActual) return new GateResult(SkipReason2.NO_WINDOW_FOCUS);
            }
        }

        return new GateResult();
    }
}
