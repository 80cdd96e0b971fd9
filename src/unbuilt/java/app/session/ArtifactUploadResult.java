/*
 * Immutable value object reporting the outcome of an artifact upload: overall success, an optional
 * error message, and whether the data and the video were uploaded. Equality and hashing use all
 * four fields.
 */
package app.session;

import app.checks.Checks;

public final class ArtifactUploadResult {
    public final boolean success;
    public final String errorMessage;
    public final boolean dataUploaded;
    public final boolean videoUploaded;

    public ArtifactUploadResult(boolean success, String errorMessage, boolean dataUploaded, boolean videoUploaded) {
        this.success = success;
        this.errorMessage = errorMessage;
        this.dataUploaded = dataUploaded;
        this.videoUploaded = videoUploaded;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ArtifactUploadResult)) {
            return false;
        }
        ArtifactUploadResult other = (ArtifactUploadResult) o;
        if (success != other.success) {
            return false;
        }
        if (!Checks.areEqual(errorMessage, other.errorMessage)) {
            return false;
        }
        if (dataUploaded != other.dataUploaded) {
            return false;
        }
        return videoUploaded == other.videoUploaded;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier fold over the fields in declaration order. Example: success true and a
        // null message give 1231 * 31 = 38161, then 38161 * 31 = 1182991, before dataUploaded is
        // folded in by HashCodes.combine.
        int result = Boolean.hashCode(this.success) * 31;
        String errorMessage = this.errorMessage;
        int withMessage = (result + (errorMessage == null ? 0 : errorMessage.hashCode())) * 31;
        int withData = HashCodes.combine(dataUploaded, withMessage, 31);
        // videoUploaded is added last, without a further multiply.
        return Boolean.hashCode(videoUploaded) + withData;
    }

    @Override
    public final String toString() {
        return "ArtifactUploadResult(success=" + success + ", errorMessage=" + errorMessage + ", dataUploaded=" + dataUploaded + ", videoUploaded="
                + videoUploaded + ")";
    }
}
