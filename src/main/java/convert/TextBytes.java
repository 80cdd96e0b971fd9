package convert;

import java.nio.charset.StandardCharsets;

/**
 * Text to bytes for request bodies.
 */
public final class TextBytes {
    private TextBytes() {
    }

    /** The UTF-8 bytes of the text; a null text gives no bytes. */
    public static byte[] toBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }
}
