package app.session;

/** The device's network as a verify request reports it. */
public enum NetworkState {
    CONNECTED,
    METERED,
    DISCONNECTED
}
