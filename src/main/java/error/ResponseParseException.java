package error;

/** An HTTP response that can't be read. */
public class ResponseParseException extends Exception {
    public ResponseParseException(String message) {
        super(message);
    }
}
