/*
 * Exposes one shared MAX_VALUE instance, built from 255; instances hold no fields.
 */
package app.session;

public final class UnsignedByte {
    public static final UnsignedByte MAX_VALUE = new UnsignedByte(255);

    public UnsignedByte(int i) {
    }
}
