/*
 * Checked exception whose message is null-checked after it is passed to Exception.
 */
package app.session;

public final class VerificationException extends Exception {
    public VerificationException(String str) {
        super(str);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "message");
    }
}
