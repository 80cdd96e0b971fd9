package app.session;

import java.io.File;

/**
 * A file together with its name, the detail read from it and a state code
 */
public final class FileEntry {
    /**
     * detail may be null. Entries built by FileInfoProcessor.describeFile carry state 2 or 3.
     */
    public final String name;
    public final String detail;
    public final int state;
    public final File file;

    public FileEntry(String name, String detail, int state, File file) {
        this.name = name;
        this.detail = detail;
        this.state = state;
        this.file = file;
    }
}
