/*
 * Value object holding a primary screen, its overlay screens and a nanosecond time window, tagged
 * with a context id and a session epoch. validFromNs is required, while stableFromNs and validToNs
 * may be null. equals and hashCode cover all seven fields, so two contexts match only when ids,
 * screens, overlay list contents, times and epoch all agree. The overlay list reference is stored
 * as passed, so later changes to that list by the caller change this object's equality and hash.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * A primary screen and its overlay screens, together with the time range in which they apply.
 */
public final class ScreenContext {
    /**
     * Compared first in equals, so contexts with different ids never match.
     */
    public final long contextId;

    public final ScreenInfo2 primaryScreen;

    public final List overlayScreens;

    public final long validFromNs;

    /**
     * Nullable; null equals only null and adds 0 to the hash.
     */
    public final Long stableFromNs;

    /**
     * Nullable with the same null handling as stableFromNs.
     */
    public final Long validToNs;

    public final long sessionEpoch;

    /**
     * @param contextId Unique context ID
     * @param primaryScreen Primary screen info
     * @param overlayScreens List of overlay screens
     * @param validFromNs Start timestamp (ns)
     * @param stableFromNs Stable timestamp (ns) or null
     * @param validToNs End timestamp (ns) or null
     * @param sessionEpoch Session epoch
     */
    public ScreenContext(long contextId, ScreenInfo2 primaryScreen, List overlayScreens, long validFromNs, Long stableFromNs, Long validToNs, long sessionEpoch) {
        Intrinsics.checkNotNullParameter(primaryScreen, "primaryScreen");
        Intrinsics.checkNotNullParameter(overlayScreens, "overlayScreens");
        this.contextId = contextId;
        this.primaryScreen = primaryScreen;
        this.overlayScreens = overlayScreens;
        this.validFromNs = validFromNs;
        this.stableFromNs = stableFromNs;
        this.validToNs = validToNs;
        this.sessionEpoch = sessionEpoch;
    }

    /**
     * @return Hash code
     */
    public final int hashCode() {
        // For contextId 1, Long.hashCode gives 1 and the running value becomes 31.
        int result = Long.hashCode(this.contextId) * 31;

        result = (this.primaryScreen.hashCode() + result) * 31;
        // List hashCode depends on element order and each element's hash.
        result = (this.overlayScreens.hashCode() + result) * 31;
        // validFromNs is folded in through HashUtil.combineHash with the same multiplier of 31.
        result = HashUtil.combineHash(this.validFromNs, result, 31);

        // Both nullable timestamps add 0 when null before the multiply by 31.
        result = ((result + ((this.stableFromNs == null) ? 0 : this.stableFromNs.hashCode())) * 31);
        result = ((result + ((this.validToNs != null) ? this.validToNs.hashCode() : 0)) * 31);

        // sessionEpoch is added last with no further multiply.
        result = (result + Long.hashCode(this.sessionEpoch));
        return result;
    }

    /**
     * @return Equality check
     */
    public final boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof ScreenContext))
            return false;

        ScreenContext context = (ScreenContext) other;
        if (this.contextId != context.contextId)
            return false;
        if (!Intrinsics.areEqual(this.primaryScreen, context.primaryScreen))
            return false;
        // List equality needs the same elements in the same order.
        if (!Intrinsics.areEqual(this.overlayScreens, context.overlayScreens))
            return false;
        if (this.validFromNs != context.validFromNs)
            return false;
        // areEqual compares the boxed Longs by value and treats two nulls as equal.
        if (!Intrinsics.areEqual(this.stableFromNs, context.stableFromNs))
            return false;
        if (!Intrinsics.areEqual(this.validToNs, context.validToNs))
            return false;

        return this.sessionEpoch == context.sessionEpoch;
    }

    /**
     * @return String representation
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ScreenContext(contextId=");
        sb.append(this.contextId);
        sb.append(", primaryScreen=");
        sb.append(this.primaryScreen);
        sb.append(", overlayScreens=");
        sb.append(this.overlayScreens);
        sb.append(", validFromNs=");
        sb.append(this.validFromNs);
        sb.append(", stableFromNs=");
        sb.append(this.stableFromNs);
        sb.append(", validToNs=");
        sb.append(this.validToNs);
        sb.append(", sessionEpoch=");
        sb.append(this.sessionEpoch);
        sb.append(')');
        return sb.toString();
    }

}
