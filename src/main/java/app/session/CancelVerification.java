package app.session;

import java.util.Objects;

/**
 * Command to cancel a pending verification for a session.
 * 
 */
public final class CancelVerification extends SessionCommand {
    
    public final String localSessionId;
    
    /**
     * Creates a new CancelVerification command.
     * 
     * @param localSessionId unique identifier for the session being cancelled
     */
    public CancelVerification(String localSessionId) {
        // Null is rejected here, so hashCode can call localSessionId.hashCode() without a check.
        Objects.requireNonNull(localSessionId, "localSessionId");
        this.localSessionId = localSessionId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CancelVerification)) {
            return false;
        }
        CancelVerification other = (CancelVerification) o;
        // Two commands are equal exactly when their session ids are equal.
        if (!Objects.equals(localSessionId, other.localSessionId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return localSessionId.hashCode();
    }

    @Override
    public final String toString() {
        return new StringBuilder("CancelVerification(localSessionId=").append(localSessionId).append(')').toString();
    }
}
