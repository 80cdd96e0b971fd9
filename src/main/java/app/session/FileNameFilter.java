/*
 * Accepts a file when StorageUtils classifies its name as a data or video file; the directory is
 * ignored.
 */
package app.session;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filters files by name.
 * 
 */
public final class FileNameFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
        return app.util.StorageUtils.isDataFile(name) || app.util.StorageUtils.isVideoFile(name);
    }
}
