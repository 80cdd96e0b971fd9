package app.autofill;

/** A component that follows the app's foreground state. */
public interface ForegroundListener {
}
