package app.session;

/** The app's environment as a verify request reports it. */
public final class EnvironmentInfo {
    public final EnvironmentType environmentType;

    public EnvironmentInfo(EnvironmentType environmentType) {
        this.environmentType = environmentType;
    }
}
