/*
 * Pairs a map, kept by reference, with a millisecond capture time; two snapshots are equal only
 * when their maps are equal and their times match.
 */
package app.occlusion;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ScrollSnapshot {
    private final Map positionsByRoot;
    private final long capturedAtMs;

    public ScrollSnapshot(Map positionsByRoot, long capturedAtMs) {
        Intrinsics.checkNotNullParameter(positionsByRoot, "positionsByRoot");
        this.positionsByRoot = positionsByRoot;
        this.capturedAtMs = capturedAtMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScrollSnapshot)) {
            return false;
        }
        ScrollSnapshot scrollSnapshot = (ScrollSnapshot) obj;
        return Intrinsics.areEqual(this.positionsByRoot, scrollSnapshot.positionsByRoot) && this.capturedAtMs == scrollSnapshot.capturedAtMs;
    }

    @Override
    public final int hashCode() {
        // Map hash times 31 plus the time's Long hash, so equal maps captured at different times
        // usually hash differently.
        return Long.hashCode(this.capturedAtMs) + (this.positionsByRoot.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "ScrollSnapshot(positionsByRoot=" + this.positionsByRoot + ", capturedAtMs=" + this.capturedAtMs + ")";
    }
}
