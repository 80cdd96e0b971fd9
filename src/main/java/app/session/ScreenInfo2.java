package app.session;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable description of a screen at the time it was tagged. Equality covers every field, so the
 * same screen tagged at two different times gives two unequal values.
 */
public final class ScreenInfo2 {
    public final String screenName;
    public final int activityId;
    public final boolean isUserTagged;
    public final boolean isFragment;
    public final boolean isDialog;
    public final boolean isCompose;
    public final ScreenMode taggingMode;
    public final long taggedAt;
    public final boolean isComplete;

    public ScreenInfo2(String screenName, int activityId, boolean isUserTagged, boolean isFragment, boolean isDialog,
            boolean isCompose, ScreenMode taggingMode, long taggedAt, boolean isComplete) {
        this.screenName = screenName;
        this.activityId = activityId;
        this.isUserTagged = isUserTagged;
        this.isFragment = isFragment;
        this.isDialog = isDialog;
        this.isCompose = isCompose;
        this.taggingMode = taggingMode;
        this.taggedAt = taggedAt;
        this.isComplete = isComplete;
    }

    /**
     * Every field takes part, including taggedAt and isComplete. Changing only the completion flag
     * therefore makes a new, unequal value.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScreenInfo2)) {
            return false;
        }
        ScreenInfo2 other = (ScreenInfo2) o;
        if (!Intrinsics.areEqual(screenName, other.screenName)) {
            return false;
        }
        if (activityId != other.activityId) {
            return false;
        }
        if (isUserTagged != other.isUserTagged) {
            return false;
        }
        if (isFragment != other.isFragment) {
            return false;
        }
        if (isDialog != other.isDialog) {
            return false;
        }
        if (isCompose != other.isCompose) {
            return false;
        }
        if (taggingMode != other.taggingMode) {
            return false;
        }
        if (taggedAt != other.taggedAt) {
            return false;
        }
        return isComplete == other.isComplete;
    }

    /**
     * screenName and taggingMode must be non-null, or this throws NullPointerException. Fields are
     * folded with multiplier 31 in the same order equals compares them, so keep the two in step
     * when adding a field.
     */
    @Override
    public final int hashCode() {
        int result = screenName.hashCode() * 31;
        int withActivity = HashUtils.combineHash(activityId, result, 31);
        int withUserTagged = HashHelper.combineHash(isUserTagged, withActivity, 31);
        int withFragment = HashHelper.combineHash(isFragment, withUserTagged, 31);
        int withDialog = HashHelper.combineHash(isDialog, withFragment, 31);
        int withCompose = HashHelper.combineHash(isCompose, withDialog, 31);
        int withMode = (taggingMode.hashCode() + withCompose) * 31;
        int withTaggedAt = HashUtil.combineHash(taggedAt, withMode, 31);
        return Boolean.hashCode(isComplete) + withTaggedAt;
    }

    @Override
    public final String toString() {
        return "ScreenInfo(screenName=" + screenName + ", activityId=" + activityId + ", isUserTagged=" + isUserTagged
                + ", isFragment=" + isFragment + ", isDialog=" + isDialog + ", isCompose=" + isCompose
                + ", taggingMode=" + taggingMode + ", taggedAt=" + taggedAt + ", isComplete=" + isComplete + ")";
    }
}
