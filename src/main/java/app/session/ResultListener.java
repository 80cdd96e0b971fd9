package app.session;

/**
 * Listener receiving a ScreenVideoController result.
 */
public interface ResultListener {
    /**
     * Receives the controller result. Nullability of the argument is not set here.
     */
    void onResult(ScreenVideoController result);
}
