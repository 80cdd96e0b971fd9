/*
 * Tests whether d lies in the half-open range [f, f2).
 */
package app.session;

public abstract class RangeUtils {
    public static boolean inRange(double d, float f, float f2) {
        return ((double) f) <= d && d < ((double) f2);
    }
}
