package app.session;

/**
 * Folds a boolean into a running hash as (Boolean.hashCode(flag) + base) * multiplier.
 */
public abstract class HashHelper {
    public static int combineHash(boolean flag, int base, int multiplier) {
        return (Boolean.hashCode(flag) + base) * multiplier;
    }
}
