package request;

import java.util.HashMap;

/**
 * Header names and values of a request or response; one value a name.
 */
public final class HttpHeaders {
    private final HashMap<String, String> headers = new HashMap<>();

    public HttpHeaders addAll(HashMap<String, String> more) {
        headers.putAll(more);
        return this;
    }

    public HashMap<String, String> toMap() {
        return headers;
    }

    @Override
    public String toString() {
        return headers.toString();
    }
}
