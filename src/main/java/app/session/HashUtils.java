/*
 * Mixes three ints as (i + i2) * i3, since Integer.hashCode(i) is i.
 */
package app.session;

public abstract class HashUtils {
    public static int combineHash(int i, int i2, int i3) {
        return (Integer.hashCode(i) + i2) * i3;
    }
}
