/*
 * An immutable result of an upload check: whether to upload, whether only text files go, and a
 * non-null reason. Equality and hashing cover all three fields.
 */
package app.session;

public final class UploadDecision {

    public final boolean shouldUpload;
    public final boolean textFilesOnly;
    public final String reason;

    public UploadDecision(String reason, boolean shouldUpload, boolean textFilesOnly) {
        // The reason must be non-null, so hashCode and equals can use it without null checks.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reason, "reason");
        this.shouldUpload = shouldUpload;
        this.textFilesOnly = textFilesOnly;
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UploadDecision)) {
            return false;
        }
        UploadDecision that = (UploadDecision)other;
        if (this.shouldUpload != that.shouldUpload) {
            return false;
        }
        if (this.textFilesOnly != that.textFilesOnly) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.reason, that.reason)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash starts from shouldUpload times 31, is folded with textFilesOnly by HashHelper,
        // and then has the reason's hash added, so decisions that are equal hash equally.
        int result = Boolean.hashCode(this.shouldUpload) * 31;
        int combined = HashHelper.combineHash(this.textFilesOnly, result, 31);
        return this.reason.hashCode() + combined;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("UploadDecision(shouldUpload=");
        builder.append(this.shouldUpload);
        builder.append(", textFilesOnly=");
        builder.append(this.textFilesOnly);
        builder.append(", reason=");
        // Produces text such as UploadDecision(shouldUpload=true, textFilesOnly=false,
        // reason=wifi).
        return StringAppendUtils.append(builder, this.reason, ')');
    }
}
