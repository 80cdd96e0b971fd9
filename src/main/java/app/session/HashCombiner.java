/*
 * Adds a string's hash to a seed and multiplies by prime; a null str throws.
 */
package app.session;

public abstract class HashCombiner {
    public static int combineHash(int seed, int prime, String str) {
        return (str.hashCode() + seed) * prime;
    }
}
