/*
 * Base for session states that returns each known subtype's local session id from that subtype's
 * own field, checking subtypes in a fixed order, and null for any other subclass.
 */
package app.session;

/**
 * Exposes a stable {@link #getKey()} regardless of state subtype.
 */
public abstract class Locator {
    
    public final String getKey() {
        if (this instanceof VerifyingSession) return ((VerifyingSession) this).localSessionId;
        if (this instanceof InitializingState) return ((InitializingState) this).sessionContext.localSessionId;
        if (this instanceof ServiceStarting) return ((ServiceStarting) this).sessionContext.localSessionId;
        if (this instanceof RunningState) return ((RunningState) this).session.localSessionId;
        if (this instanceof StoppingSession) return ((StoppingSession) this).sessionId;
        return null;
    }
}
