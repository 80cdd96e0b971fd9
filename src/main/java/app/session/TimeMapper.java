/*
 * Converts an encoded time in milliseconds to another long value.
 */
package app.session;

public interface TimeMapper {
    long map(long encodedTimeMs);
}
