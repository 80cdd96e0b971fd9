/*
 * Immutable outcome of a filter check: whether it passed, the reasons it failed, and a debug
 * metadata map; all three take part in equality and hashing.
 */
package app.session;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

/**
 * Result of a filter check.
 */
public final class FilterResult {
    public final boolean passed;
    public final List failureReasons;
    public final Map debugMetadata;

    public FilterResult(boolean passed, List failureReasons) {
        // debugMetadata is not a constructor argument, so every instance gets an empty map. In
        // practice, equality and hashes therefore depend only on passed and failureReasons.
        Map map = MapsKt.emptyMap();
        Intrinsics.checkNotNullParameter(failureReasons, "failureReasons");
        Intrinsics.checkNotNullParameter(map, "debugMetadata");
        this.passed = passed;
        this.failureReasons = failureReasons;
        this.debugMetadata = map;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FilterResult)) {
            return false;
        }
        FilterResult filterResult = (FilterResult) obj;
        if (this.passed != filterResult.passed) {
            return false;
        }
        if (!Intrinsics.areEqual(this.failureReasons, filterResult.failureReasons)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.debugMetadata, filterResult.debugMetadata)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier chain, ((hash(passed) * 31) + hash(failureReasons)) * 31 +
        // hash(debugMetadata). For example, passed=true seeds the chain with 1231, the value of
        // Boolean.hashCode(true).
        return this.debugMetadata.hashCode() + ((this.failureReasons.hashCode() + (Boolean.hashCode(this.passed) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "FilterResult(passed=" + this.passed + ", failureReasons=" + this.failureReasons + ", debugMetadata=" + this.debugMetadata + ")";
    }
}
