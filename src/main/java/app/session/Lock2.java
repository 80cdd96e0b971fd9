package app.session;

/** The monitor AppStartTracker's single instance is created under. */
public final class Lock2 {
}
