package app.session;

public interface StatusListener {
    /**
     * Receives a status text together with a boolean flag.
     */
    void notifyStatus(String status, boolean flag);
}
