/*
 * Presents a SessionClock as a SessionTimeSource, reporting its running flag and its elapsed time
 * in seconds.
 */
package app.session;

import androidx.annotation.NonNull;

import app.timing.SessionTimeSource;
import kotlin.jvm.internal.Intrinsics;

public final class SessionClockAdapter implements SessionTimeSource {

    @NonNull
    public final SessionClock sessionClock;

    public SessionClockAdapter(@NonNull SessionClock sessionClock) {
        Intrinsics.checkNotNullParameter(sessionClock, "sessionClock");
        this.sessionClock = sessionClock;
    }

    @Override
    public boolean isClockRunning() {
        return sessionClock.running;
    }

    @Override
    public float elapsedSeconds() {
        // Float division keeps the fraction, so 1500 ms becomes 1.5; a stopped clock gives 0.
        return sessionClock.elapsedMillis() / 1000f;
    }
}
