/*
 * Session command holding only a required local session id, with equality by that id.
 */
package app.session;

import java.util.Objects;

/**
 * No-operation verification command.
 * 
 */
public final class NoOpVerification extends SessionCommand {
    
    public final String localSessionId;
    
    /**
     * Creates a new NoOp verification command.
     * 
     * @param localSessionId unique identifier for the session
     */
    public NoOpVerification(String localSessionId) {
        // Null ids are rejected here, so hashCode can call localSessionId.hashCode without a
        // check.
        Objects.requireNonNull(localSessionId, "localSessionId");
        this.localSessionId = localSessionId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NoOpVerification)) {
            return false;
        }
        NoOpVerification other = (NoOpVerification) o;
        if (!Objects.equals(localSessionId, other.localSessionId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The id's hash times 31 plus the constant hash of false, which matches the fixed
        // success=false shown by toString; equal ids therefore always hash alike.
        int result = localSessionId.hashCode() * 31;
        return Boolean.hashCode(false) + result;
    }

    @Override
    public final String toString() {
        return "NoOp(localSessionId=" + localSessionId + ", success=false)";
    }
}
