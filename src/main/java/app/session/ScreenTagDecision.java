/*
 * Immutable record of a chosen screen name and the tagger that chose it, plus the activity id,
 * epoch, manual and fragment flags, and a session-relative time. Equality compares all seven
 * fields, and hashCode and toString use the same fields in the same order.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

/**
 * Decision on which screen name to tag and by which tagger.
 */
public final class ScreenTagDecision {
    public final String screenName;
    public final String tagger;
    public final int activityId;
    public final long epoch;
    public final boolean isManual;
    public final boolean isFragment;
    public final long sessionRelativeTimeMs;

    /**
     * screenName and tagger must be non-null; the numeric and boolean fields accept any value.
     */
    public ScreenTagDecision(String screenName, String tagger, int activityId, long epoch, boolean isManual, boolean isFragment, long sessionRelativeTimeMs) {
        Intrinsics.checkNotNullParameter(screenName, "screenName");
        Intrinsics.checkNotNullParameter(tagger, "tagger");
        this.screenName = screenName;
        this.tagger = tagger;
        this.activityId = activityId;
        this.epoch = epoch;
        this.isManual = isManual;
        this.isFragment = isFragment;
        this.sessionRelativeTimeMs = sessionRelativeTimeMs;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ScreenTagDecision)) return false;
        ScreenTagDecision that = (ScreenTagDecision) other;
        if (!Intrinsics.areEqual(this.screenName, that.screenName)) return false;
        if (!Intrinsics.areEqual(this.tagger, that.tagger)) return false;
        if (this.activityId != that.activityId) return false;
        if (this.epoch != that.epoch) return false;
        if (this.isManual != that.isManual) return false;
        if (this.isFragment != that.isFragment) return false;
        if (this.sessionRelativeTimeMs != that.sessionRelativeTimeMs) return false;
        return true;
    }

    public int hashCode() {
        // Both strings are hashed without null checks, which relies on the constructor's checks.
        // The remaining fields are folded in declaration order, with the running result and 31
        // passed to each helper.
        int result = HashCombiner.combineHash(this.screenName.hashCode() * 31, 31, this.tagger);
        result = HashUtils.combineHash(this.activityId, result, 31);
        result = HashUtil.combineHash(this.epoch, result, 31);
        result = HashHelper.combineHash(this.isManual, result, 31);
        result = HashHelper.combineHash(this.isFragment, result, 31);
        // The last field is added without a final multiply by 31.
        return Long.hashCode(this.sessionRelativeTimeMs) + result;
    }

    public String toString() {
        // Produces text such as ScreenTagDecision(screenName=Home, tagger=auto, ...,
        // sessionRelativeTimeMs=1500); the last value and the closing ')' are passed to the helper
        // together.
        return StringAppender.appendLongAndChar(new StringBuilder("ScreenTagDecision(screenName=").append(this.screenName)
                .append(", tagger=").append(this.tagger).append(", activityId=").append(this.activityId)
                .append(", epoch=").append(this.epoch).append(", isManual=").append(this.isManual)
                .append(", isFragment=").append(this.isFragment).append(", sessionRelativeTimeMs="),
                this.sessionRelativeTimeMs, ')');
    }
}
