/*
 * Value object holding two optional limits, pending sessions and offline videos, where null means
 * unset. The one-argument constructor leaves maxPendingSessions null. equals and hashCode handle
 * nulls.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class VerifyLimits {
    public final Integer maxPendingSessions;
    public final Integer maxOfflineVideos;

    public VerifyLimits(Integer maxPendingSessions, Integer maxOfflineVideos) {
        this.maxPendingSessions = maxPendingSessions;
        this.maxOfflineVideos = maxOfflineVideos;
    }

    public VerifyLimits(Integer maxOfflineVideos) {
        this.maxPendingSessions = null;
        this.maxOfflineVideos = maxOfflineVideos;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof VerifyLimits)) {
            return false;
        } else {
            VerifyLimits limits = (VerifyLimits)other;
            // Intrinsics.areEqual treats two nulls as equal, so two instances with both limits
            // unset are equal.
            if (!Intrinsics.areEqual(this.maxPendingSessions, limits.maxPendingSessions)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.maxOfflineVideos, limits.maxOfflineVideos);
            }
        }
    }

    /**
     * Null limits hash as 0. For limits 3 and 5 the result is 3*31+5 = 98; with only 5 offline
     * videos it is 0*31+5 = 5.
     */
    public final int hashCode() {
        Integer value = this.maxPendingSessions;
        int videosHash = 0;
        int sessionsHash;
        if (value == null) {
            sessionsHash = 0;
        } else {
            sessionsHash = value.hashCode();
        }

        value = this.maxOfflineVideos;
        if (value != null) {
            videosHash = value.hashCode();
        }

        return sessionsHash * 31 + videosHash;
    }

    public final String toString() {
        return "VerifyLimits(maxPendingSessions=" + this.maxPendingSessions + ", maxOfflineVideos=" + this.maxOfflineVideos + ")";
    }
}
