/*
 * Immutable pair describing the occlusion for one screen: a full-screen part and a view-level
 * part, either of which may be null when none applies.
 */
package screenshot.occlusion;

import kotlin.jvm.internal.Intrinsics;

public final class OcclusionDecision {
    private final FullOcclusion fullScreen;
    private final ViewOcclusion viewLevel;

    public OcclusionDecision(FullOcclusion fullScreen, ViewOcclusion viewLevel) {
        this.fullScreen = fullScreen;
        this.viewLevel = viewLevel;
    }

    public final FullOcclusion getFullScreen() {
        return this.fullScreen;
    }

    public final ViewOcclusion getViewLevel() {
        return this.viewLevel;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OcclusionDecision)) {
            return false;
        }
        OcclusionDecision occlusionDecision = (OcclusionDecision) obj;
        // areEqual handles nulls, so two decisions with both parts null are equal.
        if (!Intrinsics.areEqual(this.fullScreen, occlusionDecision.fullScreen)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.viewLevel, occlusionDecision.viewLevel)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        FullOcclusion occlusion = this.fullScreen;
        // A null part counts as 0, giving 31 * hash(full) + hash(view); with only a view-level
        // part the hash is just that part's hash.
        int hashCode = (occlusion == null ? 0 : occlusion.hashCode()) * 31;
        ViewOcclusion viewOcclusion = this.viewLevel;
        return hashCode + (viewOcclusion != null ? viewOcclusion.hashCode() : 0);
    }

    public String toString() {
        return "OcclusionDecision(fullScreen=" + this.fullScreen + ", viewLevel=" + this.viewLevel + ")";
    }
}
