/*
 * Successful result holding verified settings, optional upload tokens, metadata and the raw JSON
 * response. Equality, hashing and the string form cover all four fields.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class Success2 extends OperationResult {
    public final VerifiedSettings verifiedSettings;
    public final UploadTokens uploadTokens;
    public final VerificationMetadata metadata;
    public final JSONObject rawResponse;

    public Success2(VerifiedSettings verifiedSettings, UploadTokens uploadTokens, VerificationMetadata metadata, JSONObject jSONObject) {
        super();
        // Settings and metadata must be non-null; uploadTokens and rawResponse may be null.
        Intrinsics.checkNotNullParameter(verifiedSettings, "verifiedSettings");
        Intrinsics.checkNotNullParameter(metadata, "metadata");
        this.verifiedSettings = verifiedSettings;
        this.uploadTokens = uploadTokens;
        this.metadata = metadata;
        this.rawResponse = jSONObject;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Success2)) {
            return false;
        }
        Success2 success2 = (Success2) obj;
        // org.json's JSONObject does not override equals. Two results that parsed identical JSON
        // separately therefore compare unequal unless they share the same rawResponse object.
        return Intrinsics.areEqual(this.verifiedSettings, success2.verifiedSettings) && Intrinsics.areEqual(this.uploadTokens, success2.uploadTokens) && Intrinsics.areEqual(this.metadata, success2.metadata) && Intrinsics.areEqual(this.rawResponse, success2.rawResponse);
    }

    @Override
    public final int hashCode() {
        int hashCode = this.verifiedSettings.hashCode() * 31;
        UploadTokens uploadTokens = this.uploadTokens;
        // The hash is ((settings*31 + tokens)*31 + metadata)*31 + response, where a null field
        // counts as 0.
        int hashCode2 = (this.metadata.hashCode() + ((hashCode + (uploadTokens == null ? 0 : uploadTokens.hashCode())) * 31)) * 31;
        JSONObject jSONObject = this.rawResponse;
        return hashCode2 + (jSONObject != null ? jSONObject.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Success(verifiedSettings=" + this.verifiedSettings + ", uploadTokens=" + this.uploadTokens + ", metadata=" + this.metadata + ", rawResponse=" + this.rawResponse + ")";
    }
}
