package app.session;

import kotlin.jvm.internal.Intrinsics;

import com.uxcam.datamodel.DataModelConfig;

import app.util.StorageUtils;

import java.io.File;
import java.util.Iterator;
import kotlin.io.FilesKt;

/**
 * Caches file counts of the UXCam root directory, refreshed at most every 30 seconds.
 */
public final class StorageStatsCache {
    /** Number of session data files under the root: sessions waiting for upload. */
    public int cachedFileCount;

    /** Number of session videos under the root. */
    public int otherFileCount;

    /** Number of debug logs found by the session file finder. */
    public int storedItemCount;

    /** Last time the cache was refreshed. */
    public long lastRefreshTime;

    public final ContextHelper accessToCore;

    public StorageStatsCache(ContextHelper verificationAccessToCore) {
        Intrinsics.checkNotNullParameter(verificationAccessToCore, "verificationAccessToCore");
        this.accessToCore = verificationAccessToCore;
    }

    /**
     * Refresh cache if stale (older than 30 seconds)
     */
    public final void refreshStats() {
        // Uses a 30000 ms threshold on wall-clock time. lastRefreshTime starts at 0, so the first
        // call always scans.
        if (System.currentTimeMillis() - this.lastRefreshTime > 30000L) {

            // Throws NullPointerException if accessToCore is null; the result is otherwise unused.
            this.accessToCore.getClass();

            boolean debugEnabled = DataModelConfig.debugEnabled;
            String str = StorageUtils.rootPath(true);
            Intrinsics.checkNotNullExpressionValue(str, "getRootUrl(...)");
            File file = new File(str);
            int otherFiles = 0;
            int cachedFiles = 0;
            // The two checks are independent, so one file can raise both counters.
            for (Iterator iterator = FilesKt.walkTopDown(file).iterator(); iterator.hasNext();) {
                File file2 = (File) iterator.next();
                if (StorageUtils.isDataFile(file2.getName()))
                    cachedFiles++;

                if (StorageUtils.isVideoFile(file2.getName()))
                    otherFiles++;
            }
            this.cachedFileCount = cachedFiles;
            this.otherFileCount = otherFiles;
            // This count comes from a separate scan of the same root.
            this.storedItemCount = SessionFileFinder.find(file, null).size();
            // The timestamp is taken after the scan, so time spent scanning does not count toward
            // the 30 s.
            this.lastRefreshTime = System.currentTimeMillis();
        }
    }

}
