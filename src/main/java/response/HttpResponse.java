package response;

import request.HttpHeaders;

/**
 * An HTTP response as the helpers read it: status code and message, URL, headers and body.
 */
public final class HttpResponse {
    public final int code;
    public final String message;
    public final String url;
    public final HttpHeaders headers;
    public final HttpBody body;

    private HttpResponse(Builder builder) {
        this.code = builder.code;
        this.message = builder.message;
        this.url = builder.url;
        this.headers = builder.headers;
        this.body = builder.body;
    }

    @Override
    public String toString() {
        return "HttpResponse(code=" + code + ", message=" + message + ", url=" + url + ", headers=" + headers + ", body=" + body + ")";
    }

    public static final class Builder {
        private int code;
        private String message;
        private String url;
        private HttpHeaders headers = new HttpHeaders();
        private HttpBody body;

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder headers(HttpHeaders headers) {
            this.headers = headers;
            return this;
        }

        public Builder body(HttpBody body) {
            this.body = body;
            return this;
        }

        public HttpResponse build() {
            return new HttpResponse(this);
        }
    }
}
