/*
 * Value holder for parsed criteria and the number of skipped entries. Equality and hashing cover
 * both fields.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class ParsedConfig {
    public final List criteria;
    public final int skippedCount;

    public ParsedConfig(List criteria, int skippedCount) {
        // criteria must be non-null, so hashCode can call criteria.hashCode() without a null
        // check.
        Intrinsics.checkNotNullParameter(criteria, "criteria");
        this.criteria = criteria;
        this.skippedCount = skippedCount;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ParsedConfig)) {
            return false;
        }
        ParsedConfig parsedConfig = (ParsedConfig) obj;
        return Intrinsics.areEqual(this.criteria, parsedConfig.criteria) && this.skippedCount == parsedConfig.skippedCount;
    }

    @Override
    public final int hashCode() {
        // For example, a criteria hash of 2 and skippedCount 1 give 2*31 + 1 = 63.
        return Integer.hashCode(this.skippedCount) + (this.criteria.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "ParsedConfig(criteria=" + this.criteria + ", skippedCount=" + this.skippedCount + ")";
    }
}
