/*
 * Holds long offsets in an array that starts with 128 slots, plus a separate size count.
 */
package app.session;

public final class SampleIndex {
    public long[] offsets;
    public int size;

    public SampleIndex() {
        offsets = new long[128];
    }
}
