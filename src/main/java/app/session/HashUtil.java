/*
 * Adds Long.hashCode(value) to hash, then multiplies by multiplier; value 0, hash 31 and
 * multiplier 31 give 961.
 */
package app.session;

public abstract class HashUtil {
    public static int combineHash(long value, int hash, int multiplier) {
        return (Long.hashCode(value) + hash) * multiplier;
    }
}
