/*
 * Immutable result value carrying an HTTP status code, an optional etag and a required header map,
 * with value-based equality, hashing and a readable string form.
 */
package app.session;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Represents a successful API response.
 * 
 * <p>Contains the HTTP response code, etag and headers.
 * 
 */
public final class ApiSuccess extends ApiResult {
    public final int responseCode;
    public final String etag;
    public final Map<String, String> responseHeaders;

    public ApiSuccess(int responseCode, String etag, Map<String, String> responseHeaders) {
        super();
        // Only the header map is null-checked; etag may be null, which equals, hashCode and
        // toString all handle.
        Objects.requireNonNull(responseHeaders, "responseHeaders");
        this.responseCode = responseCode;
        this.etag = etag;
        this.responseHeaders = responseHeaders;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ApiSuccess)) {
            return false;
        }
        ApiSuccess other = (ApiSuccess) o;
        if (responseCode != other.responseCode) {
            return false;
        }
        if (!Objects.equals(etag, other.etag)) {
            return false;
        }
        if (!Objects.equals(responseHeaders, other.responseHeaders)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fields fold in order with multiplier 31; for code 200, a null etag and an empty map:
        // 200*31 = 6200, then (6200+0)*31 = 192200, plus 0 gives 192200.
        int result = Integer.hashCode(responseCode) * 31;
        result = (result + (etag == null ? 0 : etag.hashCode())) * 31;
        return responseHeaders.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "Success(responseCode=" + responseCode + ", etag=" + etag + ", responseHeaders=" + responseHeaders + ")";
    }
}
