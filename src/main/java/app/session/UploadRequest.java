/*
 * Immutable value that describes one file upload: target URL, file, content type, extra form
 * fields, the field name for the file, and an optional expected success status. Equality and
 * hashing cover all six fields.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Map;

/**
 * Request to upload a file to a URL together with form fields.
 */
public final class UploadRequest {
    public final String url;
    public final File file;
    public final String contentType;
    /**
     * formFields is compared with equals, so two distinct maps that hold the same entries count as
     * equal.
     */
    public final Map formFields;
    public final String fileFieldName;
    /**
     * expectedSuccessCode is the only nullable field; equals compares it null-safely and hashCode
     * maps null to 0.
     */
    public final Integer expectedSuccessCode;

    public UploadRequest(String url, File file, String contentType, Map formFields, Integer expectedSuccessCode) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        Intrinsics.checkNotNullParameter(formFields, "formFields");
        // fileFieldName is not a parameter, and every request uses the fixed name "file", so this
        // check always passes.
        Intrinsics.checkNotNullParameter("file", "fileFieldName");
        this.url = url;
        this.file = file;
        this.contentType = contentType;
        this.formFields = formFields;
        this.fileFieldName = "file";
        this.expectedSuccessCode = expectedSuccessCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UploadRequest other)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.url, other.url)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.file, other.file)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contentType, other.contentType)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.formFields, other.formFields)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fileFieldName, other.fileFieldName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.expectedSuccessCode, other.expectedSuccessCode)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i;
        // Builds the 31-multiplier chain over url, file, contentType, formFields and fileFieldName
        // in that order. The two plain strings are folded in by HashCombiner.combineHash rather
        // than by inline arithmetic.
        int combineHash = HashCombiner.combineHash(
                (this.formFields.hashCode() + HashCombiner.combineHash(
                        (this.file.hashCode() + (this.url.hashCode() * 31)) * 31, 31, this.contentType
                )) * 31,
                31, this.fileFieldName
        );
        Integer num = this.expectedSuccessCode;
        // A null expected code adds 0, the same as Integer.valueOf(0).hashCode(). A request with
        // null and one with code 0 therefore collide on hash but are still unequal.
        if (num == null) {
            i = 0;
        } else {
            i = num.hashCode();
        }
        return combineHash + i;
    }

    @Override
    public final String toString() {
        return "UploadRequest(url=" + this.url + ", file=" + this.file + ", contentType=" + this.contentType + ", formFields=" + this.formFields + ", fileFieldName=" + this.fileFieldName + ", expectedSuccessCode=" + this.expectedSuccessCode + ")";
    }
}
