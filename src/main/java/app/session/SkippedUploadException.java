package app.session;

/**
 * Thrown when a file upload is skipped because mobile data is restricted to text files only.
 */
public final class SkippedUploadException extends Exception {
    /**
     * Short reason text, kept apart from the longer message passed to super.
     */
    public final String message;

    public SkippedUploadException() {
        super("File upload skipped: Mobile data restricted to text files only");
        this.message = "Mobile data restricted to text files only";
    }
}
