/*
 * Schedules a session upload in two tiers. It first asks a lazily obtained WorkManager-based
 * scheduler to enqueue an expedited job, and on anything but success it falls back to running the
 * upload directly in a coroutine on the IO dispatcher. The immediate and delayed variants follow
 * the same pattern, and the delayed fallback waits on a main-thread Handler before launching the
 * coroutine. Results come back as ScheduleResult: UnspecifiedTag means scheduled, and
 * FailureResult2 carries the cause.
 */
package app.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.uxcam.screenaction.log.Verbose;

import app.orientation.ErrorFormatter;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class SessionUploadScheduler2 {
    public final Context context;
    /**
     * Main-looper handler used to delay the direct fallback.
     */
    public final Handler mainHandler;
    /**
     * Scope on the IO dispatcher into which each direct upload coroutine is launched.
     */
    public final CoroutineScope scope;
    /**
     * Resolved on the first scheduleWorkManager call; it may yield null, which is reported as a
     * failure rather than thrown.
     */
    public final Lazy workManagerLazy;

    public SessionUploadScheduler2(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
        this.workManagerLazy = LazyKt.lazy(new WorkManagerProvider(this));
    }

    /**
     * Body of the delayed fallback: once the handler delay elapses, it logs and launches the
     * direct coroutine with no further delay.
     */
    public static final void runDirectUpload(String sessionId, SessionUploadScheduler2 scheduler, Context ctx) {
        Verbose.Companion.debugD("[TIER-2-DirectCoroutine] Executing delayed direct upload for session " + sessionId, Verbose.LogTag.SESSION_UPLOAD);
        scheduler.scheduleDirectUpload(ctx, sessionId);
    }

    /**
     * Returns the enqueue result unchanged on success; a null scheduler, or an Exception thrown
     * while enqueuing, is turned into a FailureResult2 instead of propagating.
     */
    public final ScheduleResult scheduleWorkManager(long delayMillis, String sessionId) {
        SessionUploadScheduler uploadScheduler = (SessionUploadScheduler) this.workManagerLazy.getValue();
        if (uploadScheduler == null) {
            return new FailureResult2(new IllegalStateException("WorkManager not available"));
        }
        try {
            return uploadScheduler.enqueueExpeditedUpload(delayMillis, sessionId);
        } catch (Exception e) {
            Verbose.Companion.debugW(ErrorFormatter.format(e, new StringBuilder("[TIER-1-WorkManager] WorkManager scheduling failed: ")), Verbose.LogTag.SESSION_UPLOAD);
            return new FailureResult2(e);
        }
    }

    public final ScheduleResult scheduleUpload(Context context, String sessionId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        Verbose.Companion.debugD("[TIER-1-WorkManager] Attempting to schedule session upload for: " + sessionId, Verbose.LogTag.SESSION_UPLOAD);
        // A delay of 0 asks for immediate expedited work.
        ScheduleResult result = scheduleWorkManager(0L, sessionId);
        // Only UnspecifiedTag counts as success; any other result falls through to the direct
        // fallback.
        if (result instanceof UnspecifiedTag) {
            Verbose.Companion.debugD("[TIER-1-WorkManager] Successfully scheduled for session " + sessionId, Verbose.LogTag.SESSION_UPLOAD);
            return result;
        }
        // The failure message is used only for logging; a result that is not a FailureResult2, or
        // a cause with no message, is logged as Unknown.
        FailureResult2 failure = result instanceof FailureResult2 ? (FailureResult2) result : null;
        Throwable th = failure != null ? failure.cause : null;
        String message = th != null ? th.getMessage() : null;
        if (message == null) {
            message = "Unknown";
        }
        Verbose.Companion.debugW("[TIER-1-WorkManager] Failed for session " + sessionId + ": " + message, Verbose.LogTag.SESSION_UPLOAD);
        Verbose.Companion.debugW("[TIER-2-DirectCoroutine] Using direct execution for session " + sessionId + " (NO GUARANTEES)", Verbose.LogTag.SESSION_UPLOAD);
        // The fallback result is returned as-is, so a caller sees failure only when both tiers
        // failed.
        return scheduleDirectUpload(context, sessionId);
    }

    public final ScheduleResult scheduleDelayedUpload(Context context, String sessionId, long delayMillis) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        Verbose.Companion.debugD("[TIER-1-WorkManager] Attempting delayed upload (delay=" + delayMillis + "ms) for session: " + sessionId, Verbose.LogTag.SESSION_UPLOAD);
        // Same two-tier flow as scheduleUpload, with the delay passed first to WorkManager and
        // then to the handler fallback.
        ScheduleResult result = scheduleWorkManager(delayMillis, sessionId);
        if (result instanceof UnspecifiedTag) {
            Verbose.Companion.debugD("[TIER-1-WorkManager] Successfully scheduled delayed upload (delay=" + delayMillis + "ms) for session " + sessionId, Verbose.LogTag.SESSION_UPLOAD);
            return result;
        }
        FailureResult2 failure = result instanceof FailureResult2 ? (FailureResult2) result : null;
        Throwable th = failure != null ? failure.cause : null;
        String message = th != null ? th.getMessage() : null;
        if (message == null) {
            message = "Unknown";
        }
        Verbose.Companion.debugW("[TIER-1-WorkManager] Failed for delayed session " + sessionId + ": " + message, Verbose.LogTag.SESSION_UPLOAD);
        Verbose.Companion.debugW("[TIER-2-DirectCoroutine] Using delayed direct execution for session " + sessionId + " (NO GUARANTEES)", Verbose.LogTag.SESSION_UPLOAD);
        return scheduleDelayedDirectUpload(context, sessionId, delayMillis);
    }

    public final ScheduleResult scheduleDirectUpload(Context context, String sessionId) {
        try {
            // launch returns immediately and the upload runs later on the IO dispatcher, so
            // success here means only that the coroutine was started, not that the upload
            // completed.
            BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (launched, continuation) -> new DirectUploadCoroutine(sessionId, context).run(continuation));
            Verbose.Companion.debugW("[TIER-2-DirectCoroutine] Scheduled direct execution for session " + sessionId + " (NO GUARANTEES)", Verbose.LogTag.SESSION_UPLOAD);
            return UnspecifiedTag.INSTANCE;
        } catch (Exception e) {
            Verbose.Companion.debugE("[TIER-2-DirectCoroutine] Failed to schedule direct execution for session " + sessionId, Verbose.LogTag.SESSION_UPLOAD);
            return new FailureResult2(e);
        }
    }

    public final ScheduleResult scheduleDelayedDirectUpload(final Context context, final String sessionId, long delayMillis) {
        try {
            // postDelayed returns at once, and the coroutine is launched only when the delay
            // elapses; for example, delayMillis 5000 launches it about 5000 ms later.
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    SessionUploadScheduler2.runDirectUpload(sessionId, SessionUploadScheduler2.this, context);
                }
            }, delayMillis);
            Verbose.Companion.debugW("[TIER-2-DirectCoroutine] Scheduled delayed direct execution for session " + sessionId + " (delay=" + delayMillis + "ms, NO GUARANTEES)", Verbose.LogTag.SESSION_UPLOAD);
            return UnspecifiedTag.INSTANCE;
        } catch (Exception e) {
            Verbose.Companion.debugE("[TIER-2-DirectCoroutine] Failed to schedule delayed direct execution for session " + sessionId, Verbose.LogTag.SESSION_UPLOAD);
            return new FailureResult2(e);
        }
    }
}
