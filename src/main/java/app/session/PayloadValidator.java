package app.session;

/**
 * Holds no state. Its only member is a static no-op.
 */
public abstract class PayloadValidator {
    // The payload is accepted as is; no validation is performed.
    public static final void validatePayload(String jsonPayload) {
    }
}
