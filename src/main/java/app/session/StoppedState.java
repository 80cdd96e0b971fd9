/*
 * Singleton stopped state whose string form is the word Stopped.
 */
package app.session;

/**
 * Stopped state.
 */
public final class StoppedState extends Locator {
    public static final StoppedState instance = new StoppedState();

    @Override
    public String toString() {
        return "Stopped";
    }
}
