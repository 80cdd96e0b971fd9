/*
 * Immutable value describing one request to tag a screen. It holds a weak reference to the
 * activity, the mode and source of the tag, an optional provided name and tagger, and an epoch and
 * timestamp. Equality and hashing cover all seven fields, so two requests match only when every
 * field matches.
 */
package app.session;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class ScreenTagRequest {
    /**
     * Held weakly so a pending request does not keep the activity alive; equality compares the
     * WeakReference objects themselves, not the activities they refer to.
     */
    public final WeakReference activityRef;
    public final long epoch;
    public final ScreenMode mode;
    public final String providedName;
    public final TagSource source;
    public final String tagger;
    public final long timestampMs;

    /**
     * providedName and tagger may be null; the other three references are checked non-null.
     */
    public ScreenTagRequest(WeakReference activityRef, ScreenMode mode, TagSource source, String providedName, String tagger, long epoch, long timestampMs) {
        Intrinsics.checkNotNullParameter(activityRef, "activityRef");
        Intrinsics.checkNotNullParameter(mode, "mode");
        Intrinsics.checkNotNullParameter(source, "source");
        this.activityRef = activityRef;
        this.mode = mode;
        this.source = source;
        this.providedName = providedName;
        this.tagger = tagger;
        this.epoch = epoch;
        this.timestampMs = timestampMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScreenTagRequest)) {
            return false;
        }
        ScreenTagRequest screenTagRequest = (ScreenTagRequest) obj;
        return Intrinsics.areEqual(this.activityRef, screenTagRequest.activityRef) && this.mode == screenTagRequest.mode && this.source == screenTagRequest.source && Intrinsics.areEqual(this.providedName, screenTagRequest.providedName) && Intrinsics.areEqual(this.tagger, screenTagRequest.tagger) && this.epoch == screenTagRequest.epoch && this.timestampMs == screenTagRequest.timestampMs;
    }

    @Override
    public final int hashCode() {
        // Uses a 31-multiplier fold in which each field's hash is added and then multiplied by 31,
        // with null strings contributing 0. The running value goes to HashUtil.combineHash
        // together with epoch, and timestampMs is added last.
        int hashCode = (this.source.hashCode() + ((this.mode.hashCode() + (this.activityRef.hashCode() * 31)) * 31)) * 31;
        String str = this.providedName;
        int hashCode2 = (hashCode + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.tagger;
        return Long.hashCode(this.timestampMs) + HashUtil.combineHash(this.epoch, (hashCode2 + (str2 != null ? str2.hashCode() : 0)) * 31, 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ScreenTagRequest(activityRef=");
        sb.append(this.activityRef);
        sb.append(", mode=");
        sb.append(this.mode);
        sb.append(", source=");
        sb.append(this.source);
        sb.append(", providedName=");
        sb.append(this.providedName);
        sb.append(", tagger=");
        sb.append(this.tagger);
        sb.append(", epoch=");
        sb.append(this.epoch);
        sb.append(", timestampMs=");
        return StringAppender.appendLongAndChar(sb, this.timestampMs, ')');
    }
}
