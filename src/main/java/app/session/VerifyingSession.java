/*
 * Value object for a session under verification. Its local session id alone decides equality, hash
 * and text form.
 */
package app.session;

public final class VerifyingSession extends Locator {
    public final String localSessionId;

    public VerifyingSession(String localSessionId) {
        super();
        // A null id is rejected here, which hashCode relies on when it calls
        // localSessionId.hashCode().
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(localSessionId, "localSessionId");
        this.localSessionId = localSessionId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VerifyingSession)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.localSessionId, ((VerifyingSession) o).localSessionId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.localSessionId.hashCode();
    }

    @Override
    public final String toString() {
        // Builds the text from "Verifying(session=", the id and a closing parenthesis.
        return StringAppendUtils.append(new StringBuilder("Verifying(session="), this.localSessionId, ')');
    }
}
