/*
 * Immutable holder pairing a CodecSelector with a CodecType.
 */
package app.session;

public final class ConfigPair {
    public final CodecSelector left;
    public final CodecType right;

    public ConfigPair(CodecSelector left, CodecType right) {
        this.left = left;
        this.right = right;
    }
}
