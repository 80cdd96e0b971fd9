/*
 * A VerificationOutcome for a passed verification, carrying the app key, an optional session id,
 * the verified settings, an offline flag and the creation time; equality, hash and text form cover
 * all five.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class VerificationSuccess extends VerificationOutcome {

    public final String appKey;

    public final String sessionId;

    public final VerifiedSettings settings;

    public final boolean offlineSession;

    public final long timestamp;

    /**
     * appKey and settings must be non-null; sessionId may be null.
     */
    public VerificationSuccess(String appKey, String sessionId, VerifiedSettings settings, boolean z) {
        Intrinsics.checkNotNullParameter(appKey, "appKey");
        Intrinsics.checkNotNullParameter(settings, "settings");
        this.appKey = appKey;
        this.sessionId = sessionId;
        this.settings = settings;
        this.offlineSession = z;
        // Set at construction, so two results with identical inputs are equal only when they were
        // created in the same millisecond.
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VerificationSuccess)) {
            return false;
        }
        VerificationSuccess verificationSuccess = (VerificationSuccess) obj;
        if (!Intrinsics.areEqual(this.appKey, verificationSuccess.appKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sessionId, verificationSuccess.sessionId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.settings, verificationSuccess.settings)) {
            return false;
        }
        if (this.offlineSession != verificationSuccess.offlineSession) {
            return false;
        }
        return this.timestamp == verificationSuccess.timestamp;
    }

    @Override
    public final int hashCode() {
        int iHashCode = this.appKey.hashCode() * 31;
        String str = this.sessionId;
        int iHashCode2 = (this.settings.hashCode() + ((iHashCode + (str == null ? 0 : str.hashCode())) * 31)) * 31;
        // The chain is ((appKeyHash*31 + sessionIdHash)*31 + settingsHash)*31, with a null session
        // id adding 0; the offline flag is folded in through HashHelper.combineHash, and the
        // timestamp's hash is added last.
        return Long.hashCode(this.timestamp) + HashHelper.combineHash(this.offlineSession, iHashCode2, 31);
    }

    @Override
    public final String toString() {
        // The text form names the offline flag isOfflineSession.
        StringBuilder sb = new StringBuilder("VerificationSucceeded(appKey=");
        sb.append(this.appKey);
        sb.append(", sessionId=");
        sb.append(this.sessionId);
        sb.append(", settings=");
        sb.append(this.settings);
        sb.append(", isOfflineSession=");
        sb.append(this.offlineSession);
        sb.append(", timestamp=");
        return StringAppender.appendLongAndChar(sb, this.timestamp, ')');
    }
}
