/*
 * StatusListener wrapper that delivers every status callback to the wrapped listener on its
 * Handler's thread.
 */
package app.session;

import android.os.Handler;
import android.os.Looper;

public final class ThreadSafeSessionListener implements StatusListener {
    public final Handler handler;
    public final StatusListener listener;

    public ThreadSafeSessionListener(Handler handler, StatusListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * Static target of the posted lambda; it only null-checks its arguments and forwards the call.
     */
    public static final void deliver(StatusListener listener, String sessionId, boolean success) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listener, "$listener");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sessionId, "$sessionId");
        listener.notifyStatus(sessionId, success);
    }

    @Override
    public final void notifyStatus(String sessionId, boolean success) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        // When already on the handler's looper, the call runs synchronously. From any other
        // thread, including one without a looper, it is posted and runs later, after the caller
        // has returned.
        if (kotlin.jvm.internal.Intrinsics.areEqual(Looper.myLooper(), this.handler.getLooper())) {
            this.listener.notifyStatus(sessionId, success);
        } else {
            StatusListener target = this.listener;
            this.handler.post(() -> deliver(target, sessionId, success));
        }
    }
}
