/*
 * Supplies a current time in milliseconds through a single method.
 */
package app.session;

public interface TimeSource {
    long getTimeMillis();
}
