/*
 * Value object for the result of an upload: a success flag and an optional error message, compared
 * and hashed on both.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

// Upload result
public final class FileUploadResult {
    public final boolean success;
    public final String errorMessage;

    /**
     * Note the constructor takes the message first and the flag second, the reverse of the field
     * order.
     */
    public FileUploadResult(String errorMessage, boolean success) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FileUploadResult)) {
            return false;
        }
        FileUploadResult that = (FileUploadResult) other;
        if (this.success != that.success) {
            return false;
        }
        if (!Intrinsics.areEqual(this.errorMessage, that.errorMessage)) {
            return false;
        }
        return true;
    }

    /**
     * For example, success true with a null message gives Boolean.hashCode(true) * 31 + 0 = 1231 *
     * 31 = 38161.
     */
    public final int hashCode() {
        int i = Boolean.hashCode(this.success) * 31;
        String str = this.errorMessage;
        return i + (str == null ? 0 : str.hashCode());
    }

    public final String toString() {
        StringBuilder sb =
                new StringBuilder("FileUploadResult(success=")
                        .append(this.success)
                        .append(", errorMessage=");
        return StringAppendUtils.append(sb, this.errorMessage, ')');
    }
}
