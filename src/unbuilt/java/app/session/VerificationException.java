package app.session;

public final class VerificationException extends Exception {
    /**
     * Takes only a message, so any underlying exception is not attached as the cause.
     */
    public VerificationException(String str) {
        super(str);
        c9.l_2.e(str, "message");
    }
}
