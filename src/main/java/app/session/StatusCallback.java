package app.session;

/**
 * Receives a status text together with an integer value.
 */
public interface StatusCallback {
    /**
     * Implementations receive the message and progress exactly as the caller passed them.
     */
    void onStatus(String message, int progress);
}
