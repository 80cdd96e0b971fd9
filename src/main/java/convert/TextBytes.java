package convert;

import java.nio.charset.StandardCharsets;

/**
 * Text to bytes for request bodies.
 */
public final class TextBytes {
    private TextBytes() {
    }

    /** The UTF-8 bytes of the text. */
    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
