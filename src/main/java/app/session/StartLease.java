/*
 * Immutable pairing of an epoch number with a local session id, compared and hashed by both
 * values.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class StartLease {
    public final long epoch;
    public final String localSessionId;

    public StartLease(long epoch, String localSessionId) {
        Intrinsics.checkNotNullParameter(localSessionId, "localSessionId");
        this.epoch = epoch;
        this.localSessionId = localSessionId;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || ((other instanceof StartLease)
                && this.epoch == ((StartLease) other).epoch
                && Intrinsics.areEqual(this.localSessionId, ((StartLease) other).localSessionId));
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the high and low 32 bits together; for epoch 3 and id hash h the
        // result is 3*31 + h.
        return (Long.hashCode(this.epoch) * 31) + this.localSessionId.hashCode();
    }

    @Override
    public String toString() {
        return "StartLease(epoch=" + this.epoch + ", localSessionId=" + this.localSessionId + ')';
    }
}
