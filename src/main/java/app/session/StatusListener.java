package app.session;

public interface StatusListener {
    /**
     * Receives the session id together with whether the stop or cancel succeeded.
     */
    void notifyStatus(String sessionId, boolean success);
}
