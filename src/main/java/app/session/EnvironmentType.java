package app.session;

/** Production for store installs, staging for side-loaded builds, development for debuggable ones. */
public enum EnvironmentType {
    PRODUCTION,
    STAGING,
    DEVELOPMENT,
    CUSTOM
}
