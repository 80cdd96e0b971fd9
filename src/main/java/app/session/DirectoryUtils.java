/*
 * Thin wrappers for recursive deletion and for listing a directory's entries.
 */
package app.session;

import app.util.ActivityHelper;
import java.io.File;
import kotlin.jvm.internal.Intrinsics;

public final class DirectoryUtils {
    public static void deleteQuietly(File directory) {
        Intrinsics.checkNotNullParameter(directory, "directory");
        // Any Exception from the recursive delete is swallowed, so callers get no signal of a
        // failed delete.
        try {
            ActivityHelper.deleteRecursively(directory);
        } catch (Exception ignored) {
        }
    }

    public static File[] listEntries(File directory) {
        Intrinsics.checkNotNullParameter(directory, "directory");
        // listFiles returns null when the path is not a directory or cannot be read.
        return directory.listFiles();
    }
}
