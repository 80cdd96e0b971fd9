package encoding;

/**
 * A text that a codec can't turn into bytes.
 */
public class CodecException extends Exception {
    public CodecException(String message) {
        super(message);
    }
}
