/*
 * Immutable pair of float scroll offsets with value equality and a Euclidean length.
 */
package app.occlusion;

public final class ScrollDelta {
    private final float dx;
    private final float dy;

    public ScrollDelta(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
    }

    public final float getDx() {
        return this.dx;
    }

    public final float getDy() {
        return this.dy;
    }

    public final float length() {
        float dx = this.dx;
        float dy = this.dy;
        // Computes sqrt(dx*dx + dy*dy) in double and narrows the result to float; a delta of (3,
        // 4) gives 5.
        return (float) Math.sqrt(dy * dy + dx * dx);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScrollDelta)) {
            return false;
        }
        ScrollDelta scrollDelta = (ScrollDelta) obj;
        // Unlike ==, Float.compare treats NaN as equal to itself and 0.0 as different from -0.0,
        // which keeps equals consistent with hashCode.
        return Float.compare(this.dx, scrollDelta.dx) == 0 && Float.compare(this.dy, scrollDelta.dy) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.dy) + (Float.hashCode(this.dx) * 31);
    }

    @Override
    public final String toString() {
        return "ScrollDelta(dx=" + this.dx + ", dy=" + this.dy + ")";
    }
}
