package app.session;

/**
 * Token state that holds the result of a successful validation.
 */
public final class ValidTokens extends TokenState {
    public final Success2 result;

    public ValidTokens(Success2 result) {
        super();
        this.result = result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ValidTokens)) {
            return false;
        }
        ValidTokens other = (ValidTokens) o;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(result, other.result)) {
            return false;
        }
        return true;
    }

    /**
     * A null result throws NullPointerException here.
     */
    @Override
    public final int hashCode() {
        return result.hashCode();
    }

    @Override
    public final String toString() {
        return "ValidTokens(result=" + result + ")";
    }
}
