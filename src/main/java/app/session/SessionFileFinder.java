package app.session;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;

/**
 * Finds files under the SDK's storage folders.
 */
public final class SessionFileFinder {
    private SessionFileFinder() {
    }

    /**
     * The debug logs kept in the session folders under root, except the one of the given session
     * (null: all of them). A missing root gives none.
     */
    public static List<File> find(File root, String exceptSessionId) {
        List<File> found = new ArrayList<>();
        File[] folders = root.listFiles();
        if (folders == null) {
            return found;
        }
        for (File folder : folders) {
            if (!folder.isDirectory() || folder.getName().equals(exceptSessionId)) {
                continue;
            }
            File log = new File(folder, "UXCamDebugLog.log");
            if (log.isFile()) {
                found.add(log);
            }
        }
        return found;
    }

    /** Every file under dir, at any depth, that the filter accepts. */
    public static List<File> findFiles(File dir, Function1<? super File, Boolean> filter) {
        List<File> found = new ArrayList<>();
        for (Iterator<File> files = FilesKt.walkTopDown(dir).iterator(); files.hasNext(); ) {
            File file = files.next();
            if (file.isFile() && filter.invoke(file)) {
                found.add(file);
            }
        }
        return found;
    }
}
