package app.session;

/**
 * Event fixed to the reason validateAndStartVerification, so every instance equals every other.
 */
public final class InternalState extends SessionEvent2 {
    public InternalState() {
        super();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InternalState)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual("validateAndStartVerification", "validateAndStartVerification")) {
            return false;
        }
        return true;
    }

    /**
     * Constant hash, consistent with all instances being equal.
     */
    @Override
    public final int hashCode() {
        return -319545156;
    }

    @Override
    public final String toString() {
        return "Internal(reason=validateAndStartVerification)";
    }
}
