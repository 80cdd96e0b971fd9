/*
 * Pairs a JSON payload with the time it was created; equality, hash and text cover both fields.
 */
package app.session;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class CachedVerificationEntry {
    public final long createdAt;
    public final JSONObject payload;

    public CachedVerificationEntry(long createdAt, JSONObject payload) {
        this.payload = payload;
        this.createdAt = createdAt;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CachedVerificationEntry)) {
            return false;
        }
        CachedVerificationEntry cachedVerificationEntry = (CachedVerificationEntry) obj;
        // Payload comparison uses JSONObject's own equals, and then the timestamps must match
        // exactly.
        return Intrinsics.areEqual(this.payload, cachedVerificationEntry.payload) && this.createdAt == cachedVerificationEntry.createdAt;
    }

    public final int hashCode() {
        // payload must be non-null here because hashCode is called on it without a check; the
        // factor 31 mixes it with the timestamp's hash.
        return (this.payload.hashCode() * 31) + Long.hashCode(this.createdAt);
    }

    public final String toString() {
        return "CachedVerificationEntry(payload=" + this.payload + ", createdAt=" + this.createdAt + ')';
    }
}
