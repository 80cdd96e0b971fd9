/*
 * Zero-argument function that returns a new SessionUploadScheduler for the scheduler's context
 * when WorkManagerDetector reports WorkManager as available, and null otherwise. Callers must
 * handle a null result.
 */
package app.session;

import com.uxcam.screenaction.log.Verbose;

import app.orientation.ErrorFormatter;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class WorkManagerProvider extends Lambda implements Function0 {
    public final SessionUploadScheduler2 scheduler;

    public WorkManagerProvider(SessionUploadScheduler2 scheduler) {
        super(0);
        this.scheduler = scheduler;
    }

    @Override
    public final Object invoke() {
        if (WorkManagerDetector.isWorkManagerAvailable(this.scheduler.context)) {
            try {
                return new SessionUploadScheduler(this.scheduler.context);
            } catch (Exception e) {
                Verbose.debugW(ErrorFormatter.format(e, new StringBuilder("[DELEGATE] Failed to create WorkManagerWrapper: ")), Verbose.LogTag.SESSION_UPLOAD);
            }
        }

        return null;
    }
}
