/*
 * Describes one verification: when it happened, an optional time-to-live, optional limits, and
 * whether the session is offline or the result came from a cache; equality, hash and text form
 * cover all five fields.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class VerificationMetadata {

    public final long verifiedAt;

    public final Long ttlSeconds;

    public final VerifyLimits verifyLimits;

    public final boolean offlineSession;

    public final boolean fallbackFromCache;

    /**
     * In the last argument, bit 1 sets verifiedAt to the current time, 2 clears the time-to-live,
     * 4 clears the limits and 16 makes fallbackFromCache false, while offlineSession always comes
     * from z. With i = 23 every default applies and only z is used; with i = 0 every argument is
     * used as passed.
     */
    public VerificationMetadata(long j, Long l, VerifyLimits verifyLimits, boolean z, boolean z2, int i) {
        // Bits of i select default values for the optional arguments
        long verifiedAt = (i & 1) != 0 ? System.currentTimeMillis() : j;
        Long ttlSeconds = (i & 2) != 0 ? null : l;
        VerifyLimits limits = (i & 4) != 0 ? null : verifyLimits;
        boolean fallbackFromCache = (i & 16) != 0 ? false : z2;
        this.verifiedAt = verifiedAt;
        this.ttlSeconds = ttlSeconds;
        this.verifyLimits = limits;
        this.offlineSession = z;
        this.fallbackFromCache = fallbackFromCache;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VerificationMetadata)) {
            return false;
        }
        VerificationMetadata verificationMetadata = (VerificationMetadata) obj;
        if (this.verifiedAt != verificationMetadata.verifiedAt) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ttlSeconds, verificationMetadata.ttlSeconds)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.verifyLimits, verificationMetadata.verifyLimits)) {
            return false;
        }
        if (this.offlineSession != verificationMetadata.offlineSession) {
            return false;
        }
        return this.fallbackFromCache == verificationMetadata.fallbackFromCache;
    }

    @Override
    public final int hashCode() {
        int iHashCode = Long.hashCode(this.verifiedAt) * 31;
        Long l = this.ttlSeconds;
        int iHashCode2 = (iHashCode + (l == null ? 0 : l.hashCode())) * 31;
        VerifyLimits verifyLimits = this.verifyLimits;
        // The chain multiplies by 31 before each field and adds 0 for a null time-to-live or null
        // limits; the offline flag is folded in through HashHelper.combineHash, and the cache
        // flag's hash is added last.
        return Boolean.hashCode(this.fallbackFromCache) + HashHelper.combineHash(this.offlineSession, (iHashCode2 + (verifyLimits != null ? verifyLimits.hashCode() : 0)) * 31, 31);
    }

    @Override
    public final String toString() {
        return "VerificationMetadata(verifiedAt=" + this.verifiedAt + ", ttlSeconds=" + this.ttlSeconds + ", verifyLimits=" + this.verifyLimits + ", isOfflineSession=" + this.offlineSession + ", fallbackFromCache=" + this.fallbackFromCache + ")";
    }
}
