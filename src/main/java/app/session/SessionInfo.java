/*
 * Immutable value holding a session's backend id, stage, and the counts of sessions and videos
 * pending and recorded on the device. needsReverify reads the stage and the id, while equals,
 * hashCode and toString cover all six fields.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class SessionInfo {
    public final String backendSessionId;
    public final SessionStage sessionStage;
    public final int sessionsPendingOnDevice;
    public final int videosPendingOnDevice;
    public final int sessionsRecordedOnDevice;
    public final int videosRecordedOnDevice;

    /**
     * Creates a session in REVERIFY with every count at zero.
     */
    public SessionInfo(String backendSessionId) {
        this(backendSessionId, SessionStage.REVERIFY, 0, 0, 0, 0);
    }

    public SessionInfo(String backendSessionId, SessionStage sessionStage, int sessionsPendingOnDevice, int videosPendingOnDevice, int sessionsRecordedOnDevice, int videosRecordedOnDevice) {
        // A null stage throws NullPointerException; backendSessionId may be null.
        Intrinsics.checkNotNullParameter(sessionStage, "sessionStage");
        this.backendSessionId = backendSessionId;
        this.sessionStage = sessionStage;
        this.sessionsPendingOnDevice = sessionsPendingOnDevice;
        this.videosPendingOnDevice = videosPendingOnDevice;
        this.sessionsRecordedOnDevice = sessionsRecordedOnDevice;
        this.videosRecordedOnDevice = videosRecordedOnDevice;
    }

    public final boolean needsReverify() {
        // True only in REVERIFY with no id: new SessionInfo(null) or new SessionInfo("") gives
        // true, while new SessionInfo("abc") gives false.
        return this.sessionStage == SessionStage.REVERIFY && (this.backendSessionId == null || this.backendSessionId.length() == 0);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionInfo)) {
            return false;
        }
        SessionInfo that = (SessionInfo) other;
        if (!Intrinsics.areEqual(backendSessionId, that.backendSessionId)) {
            return false;
        }
        if (sessionStage != that.sessionStage) {
            return false;
        }
        if (sessionsPendingOnDevice != that.sessionsPendingOnDevice) {
            return false;
        }
        if (videosPendingOnDevice != that.videosPendingOnDevice) {
            return false;
        }
        if (sessionsRecordedOnDevice != that.sessionsRecordedOnDevice) {
            return false;
        }
        if (videosRecordedOnDevice != that.videosRecordedOnDevice) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String str = this.backendSessionId;
        // The hash folds the fields in declaration order through HashUtils.combineHash, and a null
        // id counts as 0.
        return Integer.hashCode(this.videosRecordedOnDevice) + HashUtils.combineHash(this.sessionsRecordedOnDevice, HashUtils.combineHash(this.videosPendingOnDevice, HashUtils.combineHash(this.sessionsPendingOnDevice, (this.sessionStage.hashCode() + ((str == null ? 0 : str.hashCode()) * 31)) * 31, 31), 31), 31);
    }

    @Override
    public final String toString() {
        return "SessionInfo(backendSessionId=" + this.backendSessionId + ", sessionStage=" + this.sessionStage + ", sessionsPendingOnDevice=" + this.sessionsPendingOnDevice + ", videosPendingOnDevice=" + this.videosPendingOnDevice + ", sessionsRecordedOnDevice=" + this.sessionsRecordedOnDevice + ", videosRecordedOnDevice=" + this.videosRecordedOnDevice + ")";
    }
}
