package app.session;

/**
 * Empty class whose instances differ only by identity.
 */
public final class Sentinel {
}
