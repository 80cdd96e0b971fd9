/*
 * Declares no fields or methods, so it holds no state or behavior.
 */
package app.session;

public final class SdkUtils {
}
