package error;

/**
 * Messages of the HTTP helpers' error codes: 10309 a request that can't be built (bad URL or
 * method), 10300 a response without a body.
 */
public final class ErrorFactory {
    private ErrorFactory() {
    }

    public static String create(int code) {
        switch (code) {
            case 10309:
                return code + ": request build failed";
            case 10300:
                return code + ": response body is null";
            default:
                return code + ": unknown error";
        }
    }
}
