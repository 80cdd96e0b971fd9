/*
 * Immutable pair of an expiry value and a cancel URL with value equality; the URL may be null.
 */
package app.session;

import java.util.Objects;

/**
 * Token information required for file upload.
 * 
 * <p>Contains the expiration timestamp and cancel URL.
 * 
 */
public final class UploadTokens {
    public final long expiresAt;
    public final String cancelUrl;

    public UploadTokens(long expiresAt, String cancelUrl) {
        this.expiresAt = expiresAt;
        this.cancelUrl = cancelUrl;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UploadTokens)) {
            return false;
        }
        UploadTokens other = (UploadTokens) o;
        if (expiresAt != other.expiresAt) {
            return false;
        }
        // Objects.equals lets two null cancel URLs compare equal.
        if (!Objects.equals(cancelUrl, other.cancelUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Expiry hash times 31 plus the URL hash, with null counting as 0; expiresAt 2 with a null
        // URL gives 62.
        int result = Long.hashCode(expiresAt) * 31;
        return result + (cancelUrl == null ? 0 : cancelUrl.hashCode());
    }

    @Override
    public final String toString() {
        return new StringBuilder("UploadTokens(expiresAt=").append(expiresAt).append(", cancelUrl=").append(cancelUrl).append(')').toString();
    }
}
