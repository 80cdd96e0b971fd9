/*
 * Mutable holder for a count plus public value, flag and index arrays.
 */
package app.session;

public final class DecoderState {
    public int count;
    public int[] values;
    public boolean[] flags;
    public int[] indices;
}
