/*
 * Pairs a fixed limit with a count that callers may change freely.
 */
package app.session;

public final class Budget {
    public final int limit;
    public int count;

    public Budget(int limit, int count) {
        this.limit = limit;
        this.count = count;
    }
}
