/*
 * Immutable scroll state for one view: x and y offsets, a view id and an optional parent
 * scrollable id, with equality and hashing over all four.
 */
package app.occlusion;

import kotlin.jvm.internal.Intrinsics;

public final class ScrollPosition {
    private final int scrollX;
    private final int scrollY;
    private final int viewId;
    /**
     * Null means there is no parent id; equals treats two nulls as equal, and hashCode adds 0 for
     * it.
     */
    private final Integer parentScrollableId;

    public ScrollPosition(int scrollX, int scrollY, int viewId, Integer parentScrollableId) {
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        this.viewId = viewId;
        this.parentScrollableId = parentScrollableId;
    }

    public final Integer getParentScrollableId() {
        return this.parentScrollableId;
    }

    public final int getScrollX() {
        return this.scrollX;
    }

    public final int getScrollY() {
        return this.scrollY;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScrollPosition)) {
            return false;
        }
        ScrollPosition scrollPosition = (ScrollPosition) obj;
        return this.scrollX == scrollPosition.scrollX && this.scrollY == scrollPosition.scrollY && this.viewId == scrollPosition.viewId && Intrinsics.areEqual(this.parentScrollableId, scrollPosition.parentScrollableId);
    }

    @Override
    public final int hashCode() {
        // Since Integer.hashCode returns the value, this yields ((scrollX*31 + scrollY)*31 +
        // viewId)*31, to which the parent id's hash or 0 is added. For example, (1, 2, 3, null)
        // gives ((31+2)*31+3)*31 = 31,806.
        int combine = HashCombiner.combine(this.viewId, HashCombiner.combine(this.scrollY, Integer.hashCode(this.scrollX) * 31, 31), 31);
        Integer num = this.parentScrollableId;
        return combine + (num == null ? 0 : num.hashCode());
    }

    @Override
    public final String toString() {
        return "ScrollPosition(scrollX=" + this.scrollX + ", scrollY=" + this.scrollY + ", viewId=" + this.viewId + ", parentScrollableId=" + this.parentScrollableId + ")";
    }
}
