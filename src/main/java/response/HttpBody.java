package response;

import java.nio.charset.StandardCharsets;

/**
 * The body of an HTTP response: its bytes, content type and declared length (-1: unknown).
 */
public final class HttpBody {
    public final byte[] content;
    public final String contentType;
    public final long contentLength;

    private HttpBody(Builder builder) {
        this.content = builder.content;
        this.contentType = builder.contentType;
        this.contentLength = builder.contentLength;
    }

    @Override
    public String toString() {
        return "HttpBody(contentType=" + contentType + ", contentLength=" + contentLength + ", content=" + new String(content, StandardCharsets.UTF_8) + ")";
    }

    public static final class Builder {
        private byte[] content = new byte[0];
        private String contentType = "";
        private long contentLength = -1L;

        public Builder content(byte[] content) {
            this.content = content;
            return this;
        }

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder contentLength(long contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        public HttpBody build() {
            return new HttpBody(this);
        }
    }
}
