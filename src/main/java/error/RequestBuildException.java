package error;

/** A request that can't be turned into an HTTP request. */
public class RequestBuildException extends Exception {
    public RequestBuildException(String message) {
        super(message);
    }
}
