package app.session;

/** The key of the upload-target section a file type reads from the verify answer's data.s3. */
public final class KeyedEntry {
    public final String key;

    public KeyedEntry(String key) {
        this.key = key;
    }
}
