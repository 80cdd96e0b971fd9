/*
 * Holds one session's duration, interaction count, crash flag and sets of event and screen names
 * as an immutable value compared on all five fields. NumericCriterion reads duration and
 * interactionCount from it.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

/**
 * Session metrics data used for pure criterion evaluation.
 */
public final class SessionMetrics {
    /**
     * Read by NumericCriterion when its attribute is ComparisonOperators2.INSTANCE.
     */
    public final int duration;
    public final int interactionCount;
    public final boolean isCrashed;
    public final Set<String> events;
    public final Set<String> screens;

    public SessionMetrics(
            int duration,
            int interactionCount,
            boolean isCrashed,
            Set<String> events,
            Set<String> screens
    ) {
        // Only the two sets are checked; the primitive fields accept any value, including
        // negatives.
        if (events == null) throw new NullPointerException("events");
        if (screens == null) throw new NullPointerException("screens");

        this.duration = duration;
        this.interactionCount = interactionCount;
        this.isCrashed = isCrashed;
        this.events = events;
        this.screens = screens;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SessionMetrics)) return false;
        SessionMetrics that = (SessionMetrics) other;
        if (duration != that.duration) return false;
        if (interactionCount != that.interactionCount) return false;
        if (isCrashed != that.isCrashed) return false;
        // Set equality compares contents, so two metrics with the same names in any order are
        // equal.
        if (!Intrinsics.areEqual(events, that.events)) return false;
        if (!Intrinsics.areEqual(screens, that.screens)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Fields are folded in declaration order with multiplier 31, covering the same fields that
        // equals compares.
        int result = Integer.hashCode(duration);
        result = HashUtils.combineHash(interactionCount, result * 31, 31);
        result = HashHelper.combineHash(isCrashed, result, 31);
        result = (events.hashCode() + result) * 31;
        return screens.hashCode() + result;
    }

    @Override
    public String toString() {
        return "SessionContext(duration=" + duration +
               ", interactionCount=" + interactionCount +
               ", isCrashed=" + isCrashed +
               ", events=" + events +
               ", screens=" + screens + ")";
    }
}
