/*
 * Immutable full-screen blur with a radius and a gesture-blocking flag; type is always BLUR,
 * action always BLOCKING, and equality and hashing use only radius and flag.
 */
package screenshot.occlusion;

/** Full-screen occlusion. */
public final class BlurOcclusion implements FullOcclusion {
    private final int blurRadius;

    /**
     * OcclusionMapper passes this to the public blur as its without-gesture setting.
     */
    private final boolean blocksGestures;

    private final OcclusionType type;

    private final OcclusionAction action;

    public BlurOcclusion(int blurRadius, boolean blocksGestures) {
        // The radius is stored as given; no range is checked here.
        this.blurRadius = blurRadius;
        this.blocksGestures = blocksGestures;
        this.type = OcclusionType.BLUR;
        this.action = OcclusionAction.BLOCKING;
    }

    public final boolean isBlocksGestures() {
        return this.blocksGestures;
    }

    public final int getBlurRadius() {
        return this.blurRadius;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BlurOcclusion)) {
            return false;
        }
        BlurOcclusion blurOcclusion = (BlurOcclusion) obj;
        return this.blurRadius == blurOcclusion.blurRadius && this.blocksGestures == blurOcclusion.blocksGestures;
    }

    @Override
    public final OcclusionType getType() {
        return this.type;
    }

    /**
     * Combines the fields as 31 * hash(radius) + hash(flag): radius 10 with blocking true gives 31
     * * 10 + 1231 = 1541.
     */
    public int hashCode() {
        int hashCode = Integer.hashCode(this.blurRadius);
        return (hashCode * 31)
                + Boolean.hashCode(this.blocksGestures);
    }

    public String toString() {
        return
                "BlurOcclusion(radius="
                        + this.blurRadius
                        + ", blocksGestures="
                        + this.blocksGestures
                        + ")";
    }
}
