/*
 * Immutable failure result carrying an error message and flags for whether data and video were
 * uploaded. Equality compares all three fields, and the hash and string forms are built from the
 * same fields.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class Failure3 extends BaseModel {
    public final String errorMessage;
    public final boolean dataUploaded;
    public final boolean videoUploaded;

    public Failure3(String errorMessage, boolean dataUploaded, boolean videoUploaded) {
        super();
        // A null message is rejected here, so errorMessage.hashCode() in hashCode cannot throw.
        Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
        this.errorMessage = errorMessage;
        this.dataUploaded = dataUploaded;
        this.videoUploaded = videoUploaded;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Failure3)) {
            return false;
        }
        Failure3 failure3 = (Failure3) obj;
        return Intrinsics.areEqual(this.errorMessage, failure3.errorMessage) && this.dataUploaded == failure3.dataUploaded && this.videoUploaded == failure3.videoUploaded;
    }

    @Override
    public final int hashCode() {
        // The message hash is scaled by 31 and passed to HashHelper with dataUploaded;
        // videoUploaded's hash is added last, so all three fields feed the result.
        return Boolean.hashCode(this.videoUploaded) + HashHelper.combineHash(this.dataUploaded, this.errorMessage.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        // The text starts with "Failure(" rather than the class name.
        return "Failure(errorMessage=" + this.errorMessage + ", dataUploaded=" + this.dataUploaded + ", videoUploaded=" + this.videoUploaded + ")";
    }
}
