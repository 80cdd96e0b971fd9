package app.session;

/** How the host app was built and installed: debuggable, side-loaded, or from a store. */
public enum BuildType {
    ALPHA,
    BETA,
    RELEASE
}
