package app.session;

public abstract class SharedInstanceHolder {
    /**
     * Volatile, so a write becomes visible to other threads without locking.
     */
    public static volatile ConfigPair instance;
}
