/*
 * Event for a screen that loaded successfully, holding its id, its name, an epoch value and the
 * load latency in milliseconds, with value equality over all four.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class ScreenLoadSuccess extends SessionEvent3 {
    public final String screenId;
    public final String screenName;
    public final long epoch;
    public final long latencyMs;

    /**
     * Both strings must be non-null, and the two longs are stored without any range check.
     */
    public ScreenLoadSuccess(String screenId, String screenName, long epoch, long latencyMs) {
        super();
        Intrinsics.checkNotNullParameter(screenId, "screenId");
        Intrinsics.checkNotNullParameter(screenName, "screenName");
        this.screenId = screenId;
        this.screenName = screenName;
        this.epoch = epoch;
        this.latencyMs = latencyMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScreenLoadSuccess)) {
            return false;
        }
        ScreenLoadSuccess screenLoadSuccess = (ScreenLoadSuccess) obj;
        // The strings are compared first, then the epoch and then the latency, and the method
        // returns false at the first mismatch.
        if (!Intrinsics.areEqual(this.screenId, screenLoadSuccess.screenId) || !Intrinsics.areEqual(this.screenName, screenLoadSuccess.screenName)) {
            return false;
        }
        if (this.epoch != screenLoadSuccess.epoch) {
            return false;
        }
        return this.latencyMs == screenLoadSuccess.latencyMs;
    }

    @Override
    public final int hashCode() {
        // Chains the hash through the screen id, screen name and epoch, then adds the latency's
        // hash, so it agrees with equals over the same four fields.
        return Long.hashCode(this.latencyMs) + HashUtil.combineHash(this.epoch, HashCombiner.combineHash(this.screenId.hashCode() * 31, 31, this.screenName), 31);
    }

    @Override
    public final String toString() {
        // The text form starts with "Success(" rather than with the class name.
        StringBuilder builder = new StringBuilder("Success(screenId=");
        builder.append(this.screenId);
        builder.append(", screenName=");
        builder.append(this.screenName);
        builder.append(", epoch=");
        builder.append(this.epoch);
        builder.append(", latencyMs=");
        return StringAppender.appendLongAndChar(builder, this.latencyMs, ')');
    }
}
