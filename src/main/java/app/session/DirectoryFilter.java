package app.session;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFilter implements FileFilter {
    /**
     * Accepts directories and rejects plain files.
     */
    @Override
    public final boolean accept(File file) {
        return file.isDirectory();
    }
}
