/*
 * Growable int array that adds 128 slots each time it fills; toArray returns a copy trimmed to the
 * elements added.
 */
package app.session;

public final class IntList {
    public int size;
    public int[] data = new int[128];

    public final void add(int value) {
        if (this.size >= this.data.length) {
            // Growth is linear: the 129th add resizes the array from 128 to 256.
            int[] grown = new int[this.data.length + 128];
            System.arraycopy(this.data, 0, grown, 0, this.data.length);
            this.data = grown;
        }
        int[] array = this.data;
        int i = this.size;
        this.size = i + 1;
        array[i] = value;
    }

    public final int[] toArray() {
        int[] copy = new int[this.size];
        System.arraycopy(this.data, 0, copy, 0, this.size);
        return copy;
    }
}
