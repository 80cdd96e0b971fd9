package app.session;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

/**
 * Context for the currently active session.
 *
 * Holds the local session ID and, when available, the backend session ID.
 * If there is no backend session ID, [backendSessionId] is null and
 * [backendMissing] is true.
 */
public final class SessionContext {

    /** Local session ID. */
    public final String localSessionId;

    /** Backend session ID, or null when there is none. */
    public final String backendSessionId;

    /** True when there is no backend session ID. */
    public final boolean backendMissing;

    /** Verified settings for this session. */
    public final VerifiedSettings verifiedSettings;

    /** Session folder on disk. */
    public final File sessionFolder;

    /** Session creation timestamp. */
    public final long createdTime;

    /** Video configuration for this session; may be null. */
    public final VideoSessionConfig videoConfig;

    /** Why the session is offline; may be null. */
    public final SessionErrorReason offlineReason;

    /**
     * Only localSessionId, verifiedSettings and sessionFolder are required. The backend ID, video
     * config and offline reason may be null.
     */
    public SessionContext(
            String localSessionId,
            String backendSessionId,
            VerifiedSettings verifiedSettings,
            File sessionFolder,
            long createdTime,
            VideoSessionConfig videoConfig,
            SessionErrorReason offlineReason
    ) {
        if (localSessionId == null) throw new NullPointerException("localSessionId");
        if (verifiedSettings == null) throw new NullPointerException("verifiedSettings");
        if (sessionFolder == null) throw new NullPointerException("sessionFolder");

        this.localSessionId = localSessionId;
        this.backendSessionId = backendSessionId;
        this.verifiedSettings = verifiedSettings;
        this.sessionFolder = sessionFolder;
        this.createdTime = createdTime;
        this.videoConfig = videoConfig;
        this.offlineReason = offlineReason;
        // Computed from the backend ID rather than passed in, so the flag can never disagree with
        // whether backendSessionId is null.
        this.backendMissing = backendSessionId == null;
    }

    /**
     * Compares every constructor argument. backendMissing is left out because it follows from
     * backendSessionId.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SessionContext)) return false;
        SessionContext that = (SessionContext) other;
        if (!Intrinsics.areEqual(localSessionId, that.localSessionId)) return false;
        if (!Intrinsics.areEqual(backendSessionId, that.backendSessionId)) return false;
        if (!Intrinsics.areEqual(verifiedSettings, that.verifiedSettings)) return false;
        if (!Intrinsics.areEqual(sessionFolder, that.sessionFolder)) return false;
        if (createdTime != that.createdTime) return false;
        if (!Intrinsics.areEqual(videoConfig, that.videoConfig)) return false;
        // offlineReason is compared by identity, so two equal but separate reason objects make the
        // contexts unequal.
        return offlineReason == that.offlineReason;
    }

    /**
     * Hashes the same fields equals compares, so equal contexts hash alike. Null optional fields
     * add 0.
     */
    @Override
    public int hashCode() {
        int result = localSessionId.hashCode() * 31;
        result = (result + (backendSessionId != null ? backendSessionId.hashCode() : 0)) * 31;
        result = (verifiedSettings.hashCode() + result) * 31;
        result = (sessionFolder.hashCode() + result) * 31;
        result = HashUtil.combineHash(createdTime, result, 31);
        result = (result + (videoConfig != null ? videoConfig.hashCode() : 0)) * 31;
        return result + (offlineReason != null ? offlineReason.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "SessionContext(localSessionId=" + localSessionId +
               ", backendSessionId=" + backendSessionId +
               ", verifiedSettings=" + verifiedSettings +
               ", sessionFolder=" + sessionFolder +
               ", createdTime=" + createdTime +
               ", videoConfig=" + videoConfig +
               ", offlineReason=" + offlineReason + ")";
    }
}
