package app.session;

/**
 * Backend accepted verification but did not issue upload tokens.
 */
public final class NoTokensAvailable extends BaseModel {
    public final String sessionId;
    private final String reason;

    public NoTokensAvailable(String sessionId) {
        // reason is the same text in every instance, so two instances are equal exactly when their
        // sessionIds match.
        String reason = "Backend verification succeeded but did not provide upload tokens (session may be too old or rejected by policy)";
        c9.l_2.e(sessionId, "sessionId");
        c9.l_2.e(reason, "reason");
        this.sessionId = sessionId;
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NoTokensAvailable)) {
            return false;
        }
        NoTokensAvailable that = (NoTokensAvailable) other;
        if (!c9.l_2.a(sessionId, that.sessionId)) {
            return false;
        }
        if (!c9.l_2.a(reason, that.reason)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Only sessionId varies between instances, so hashing it alone keeps equal objects at
        // equal hashes.
        return this.sessionId.hashCode() * 31 - 453117421;
    }

    @Override
    public final String toString() {
        return "NoTokensAvailable(sessionId=" + this.sessionId + ", reason=" + this.reason + ")";
    }
}
