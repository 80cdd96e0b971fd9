/*
 * Locates the current session's video in its storage directory and hands it to a file uploader.
 * The static lookup resolves the session id to a directory, lists it through a name filter and
 * returns the first match. uploadSessionVideo registers that file with the file registry before
 * starting the upload, and logs any exception instead of throwing it.
 */
package app.session;

import android.content.Context;

import com.uxcam.datamodel.DataModelConfig;

import com.uxcam.screenaction.log.Verbose;

import kotlin.jvm.internal.Intrinsics;

import app.util.StorageUtils;

import kotlin.Lazy;

import java.io.File;

/**
 * Finds the current session's screen video and uploads it.
 */
public final class SessionVideoUploader {

    /**
     * Finds the video file for the current session.
     *
     * @return Video file if found, null otherwise
     */
    public static File findSessionVideoFile() {
        String sessionId = DataModelConfig.getSessionId();
        String videoPath = StorageUtils.getVideoPath(sessionId, true);
        // A null path, a missing directory or an empty listing each yield null, and the upload
        // step then returns without doing anything.
        if (videoPath == null) {
            Verbose.debugW(Strings.concat("Video path is null for session: ", sessionId), Verbose.LogTag.SESSION_UPLOAD);
            return null;
        }

        File videoDir = new File(videoPath);
        if (!videoDir.exists() || !videoDir.isDirectory()) {
            Verbose.debugW("Video directory does not exist or is not a directory: ".concat(videoPath), Verbose.LogTag.SESSION_UPLOAD);
            return null;
        }

        // listFiles returns null on an I/O error, and its order is not guaranteed, so with several
        // matches the file picked is unspecified.
        File[] videoFiles = videoDir.listFiles(new NameFilter());
        if (videoFiles != null && videoFiles.length > 0) {
            return videoFiles[0];
        }
        return null;
    }

    public final Context context;

    public SessionVideoUploader(Context context) {
        this.context = context;
    }

    /**
     * Uploads the current session's screen video, if one is found.
     */
    public void uploadSessionVideo() {
        try {
            File videoFile = findSessionVideoFile();
            if (videoFile == null) return;

            boolean enabled = DataModelConfig.enabled;
            Lazy registryHolder = FileRegistry.lazyHolder;
            ModularFileUploader modularUploader = new ModularFileUploader(
                new NetworkTypeResolver(),
                new DirectoryUtils(),
                new DataQuotaChecker(new NetworkTypeResolver()),
                new Marker(),
                null,
                DefaultInstanceHolder.get(),
                new JsonHolder()
            );
            FileRegistry fileTracker = DefaultInstanceHolder.get();
            Intrinsics.checkNotNullParameter(modularUploader, "modularUploader");
            Intrinsics.checkNotNullParameter(fileTracker, "fileTracker");
            Context context = this.context;
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(videoFile, "file");
            // Registering before startUpload means the file is tracked even if the upload fails at
            // once.
            fileTracker.add(videoFile);
            modularUploader.startUpload(context, videoFile);

        } catch (Exception e) {
            // Falls back to toString when the exception has no message, so the log line names the
            // exception type instead of showing null.
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            Verbose.debugE(new StringBuilder("Failed to send current session screen video: ").append(message).toString(), Verbose.LogTag.SESSION_UPLOAD);
        }
    }
}
