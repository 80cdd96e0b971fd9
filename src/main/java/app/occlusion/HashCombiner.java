/*
 * Adds i2 to i's hash, which equals i, and multiplies the sum by i3; callers pass 31.
 */
package app.occlusion;

public abstract class HashCombiner {
    public static int combine(int i, int i2, int i3) {
        return (Integer.hashCode(i) + i2) * i3;
    }
}
