/*
 * Event asking to stop the session with the reason fixed to BACKGROUND. Only skipUpload is stored,
 * so equality depends on it alone.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class StopSession extends SessionEvent {
    public final boolean skipUpload;

    public StopSession(boolean skipUpload) {
        super();
        // The reason is checked here but not kept; toString and hashCode use the BACKGROUND
        // constant directly.
        StopReason stopReason = StopReason.BACKGROUND;
        Intrinsics.checkNotNullParameter(stopReason, "stopReason");
        this.skipUpload = skipUpload;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StopSession)) {
            return false;
        }
        StopSession stopSession = (StopSession) obj;
        stopSession.getClass();
        return this.skipUpload == stopSession.skipUpload;
    }

    @Override
    public final int hashCode() {
        // An enum's hashCode is identity-based, so this value can differ between processes, though
        // it stays consistent with equals.
        return Boolean.hashCode(this.skipUpload) + StopReason.BACKGROUND.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "StopSession(stopReason=" + StopReason.BACKGROUND + ", skipUpload=" + this.skipUpload + ")";
    }
}
