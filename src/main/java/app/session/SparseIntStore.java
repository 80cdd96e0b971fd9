/*
 * Stores ints by non-negative index in a growable array. Integer.MIN_VALUE marks empty slots, so
 * that value itself cannot be stored.
 */
package app.session;

import java.util.Arrays;

public final class SparseIntStore {
    public int[] values;

    public SparseIntStore() {
        int[] initial = new int[128];
        this.values = initial;
        Arrays.fill(initial, Integer.MIN_VALUE);
    }

    public final void put(int index, int value) {
        if (value == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("This implementation can not store -2147483648");
        }
        // Grows the array to index + 128 slots and marks the new ones empty. For example, put(200,
        // v) on the initial 128 slots gives 328.
        if (this.values.length <= index) {
            int[] grown = new int[index + 128];
            System.arraycopy(this.values, 0, grown, 0, this.values.length);
            Arrays.fill(grown, this.values.length, grown.length, Integer.MIN_VALUE);
            this.values = grown;
        }
        int previous = this.values[index];
        this.values[index] = value;
    }
}
