/*
 * Immutable value with a soft byte limit of 1,000,000, a hard limit of 1,200,000, and an ordered
 * list pairing 0, 100, 110 and 120 with DEBUG, INFO, WARNING and ERROR; equals, hashCode and
 * toString all cover these three fields.
 */
package app.session;

import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class DynamicLogLevelConfig {
    public final long hardLimitBytes;
    public final long softLimitBytes;
    public final List thresholds;

    public DynamicLogLevelConfig() {
        // Pairs are listed in ascending key order. The no-argument constructor is the only one, so
        // every instance holds these same values and all instances are equal.
        List thresholds = CollectionsKt.listOf(new Pair[]{TuplesKt.to(0, LogLevel.DEBUG), TuplesKt.to(100, LogLevel.INFO), TuplesKt.to(110, LogLevel.WARNING), TuplesKt.to(120, LogLevel.ERROR)});
        this.softLimitBytes = 1000000L;
        this.hardLimitBytes = 1200000L;
        this.thresholds = thresholds;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DynamicLogLevelConfig)) {
            return false;
        }
        DynamicLogLevelConfig dynamicLogLevelConfig = (DynamicLogLevelConfig) obj;
        return this.softLimitBytes == dynamicLogLevelConfig.softLimitBytes && this.hardLimitBytes == dynamicLogLevelConfig.hardLimitBytes && Intrinsics.areEqual(this.thresholds, dynamicLogLevelConfig.thresholds);
    }

    @Override
    public final int hashCode() {
        // Passes softLimitBytes' hash times 31, together with hardLimitBytes, to combineHash and
        // adds the thresholds list's hash, so instances that are equal hash alike.
        return this.thresholds.hashCode() + HashUtil.combineHash(this.hardLimitBytes, Long.hashCode(this.softLimitBytes) * 31, 31);
    }

    @Override
    public final String toString() {
        return "DynamicLogLevelConfig(softLimitBytes=" + this.softLimitBytes + ", hardLimitBytes=" + this.hardLimitBytes + ", thresholds=" + this.thresholds + ")";
    }
}
