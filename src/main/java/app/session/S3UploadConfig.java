/*
 * Value holder for a form-based upload target: URL, form fields in insertion order, and an
 * optional success status. Equality, hash and toString all cover the same three fields, so two
 * configs with equal parts behave as one key.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class S3UploadConfig {
    public final Map formFields;
    public final Integer successActionStatus;
    public final String uploadUrl;

    /**
     * Stores the given map itself, not a copy, so later changes to it show through equals,
     * hashCode and toString.
     */
    public S3UploadConfig(String str, LinkedHashMap linkedHashMap, Integer num) {
        Intrinsics.checkNotNullParameter(str, "url");
        Intrinsics.checkNotNullParameter(linkedHashMap, "formFields");
        this.uploadUrl = str;
        this.formFields = linkedHashMap;
        this.successActionStatus = num;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof S3UploadConfig)) {
            return false;
        }
        S3UploadConfig s3UploadConfig = (S3UploadConfig) obj;
        // areEqual tolerates null, so two configs with null status compare equal.
        return Intrinsics.areEqual(this.uploadUrl, s3UploadConfig.uploadUrl) && Intrinsics.areEqual(this.formFields, s3UploadConfig.formFields) && Intrinsics.areEqual(this.successActionStatus, s3UploadConfig.successActionStatus);
    }

    @Override
    public final int hashCode() {
        // Hash is (url * 31 + fields) * 31 + status, with a null status counted as 0.
        int hashCode = ((this.uploadUrl.hashCode() * 31) + this.formFields.hashCode()) * 31;
        Integer num = this.successActionStatus;
        return hashCode + (num == null ? 0 : num.hashCode());
    }

    @Override
    public final String toString() {
        return "S3UploadConfig(url=" + this.uploadUrl + ", formFields=" + this.formFields + ", successActionStatus=" + this.successActionStatus + ")";
    }
}
