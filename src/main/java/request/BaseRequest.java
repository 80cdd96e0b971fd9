package request;

/**
 * One HTTP request as the helpers build it: method, URL, headers and, for POST, a text body with
 * its content type (empty: JSON in UTF-8).
 */
public class BaseRequest {
    private final String method;
    private final String url;
    private final HttpHeaders headers;
    private final String body;
    private final String contentType;

    public BaseRequest(String method, String url, HttpHeaders headers, String body, String contentType) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.contentType = contentType;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }

    @Override
    public String toString() {
        return "BaseRequest(method=" + method + ", url=" + url + ", headers=" + headers + ", contentType=" + contentType + ")";
    }
}
