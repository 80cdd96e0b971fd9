package app.util;

import android.content.Context;

import java.io.File;

/**
 * The SDK's storage layout. One root folder in the app's files dir holds a folder per local
 * session id; a session folder holds the session's data file, its video, its upload manifest
 * and its debug log. The names match the upload side: a file goes up under the verify answer's
 * upload key ({session id}/data, /video, ...) with the file's extension appended, so the backend
 * stores data.json (or data.zip) and video.mp4 (or video.zip) under the session id.
 */
public final class StorageUtils {
    public static final String ROOT_FOLDER = "session_recordings";
    public static final String DATA_FILE = "data.json";
    public static final String ENCRYPTED_DATA_FILE = "data.zip";
    public static final String VIDEO_FILE = "video.mp4";
    public static final String RAW_VIDEO_FILE = "video.h264";
    public static final String ENCRYPTED_VIDEO_FILE = "video.zip";

    /** Set once the upload service has been told to stop; cleared when an upload starts it. */
    public static volatile boolean uploadStopped;

    private StorageUtils() {}

    /**
     * The root folder's path, or null while the SDK has no context. With {@code create} the folder
     * is made when missing.
     */
    public static String rootPath(boolean create) {
        Context context = ActivityHelper.getApplicationContext();
        if (context == null) {
            return null;
        }
        File root = new File(context.getFilesDir(), ROOT_FOLDER);
        if (create && !root.exists()) {
            root.mkdirs();
        }
        return root.getAbsolutePath();
    }

    /** The folder of one session (its video, data file and manifest), or null without a root. */
    public static String getVideoPath(String sessionId, boolean create) {
        String root = rootPath(create);
        if (root == null || sessionId == null || sessionId.isEmpty()) {
            return null;
        }
        File folder = new File(root, sessionId);
        if (create && !folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /** Where the debug logs are searched: each session folder keeps its own log under the root. */
    public static String getDebugLogsPath(boolean create) {
        return rootPath(create);
    }

    /** A relative directory goes under the root; an absolute one stays as it is. */
    public static String resolveDirectory(String directory, boolean create) {
        if (directory != null && new File(directory).isAbsolute()) {
            return directory;
        }
        String root = rootPath(create);
        if (directory == null || directory.isEmpty()) {
            return root;
        }
        return new File(root, directory).getAbsolutePath();
    }

    /** The name of a session's video: the finished MP4, or the raw H.264 stream before remuxing. */
    public static String videoFileName(Boolean mp4) {
        return mp4 == null || mp4 ? VIDEO_FILE : RAW_VIDEO_FILE;
    }

    /** The name of a session's data file, encrypted or not. */
    public static String dataFileName(boolean encrypted) {
        return encrypted ? ENCRYPTED_DATA_FILE : DATA_FILE;
    }

    /** True for a null, missing or empty file. */
    public static boolean isMissing(File file) {
        return file == null || !file.exists() || file.length() <= 0L;
    }

    /** A session data file: data.json, or its encrypted form data.zip. */
    public static boolean isDataFile(String name) {
        return DATA_FILE.equals(name) || ENCRYPTED_DATA_FILE.equals(name);
    }

    /** A session video: the MP4, the raw stream, or the encrypted video.zip. */
    public static boolean isVideoFile(String name) {
        return VIDEO_FILE.equals(name) || RAW_VIDEO_FILE.equals(name) || ENCRYPTED_VIDEO_FILE.equals(name);
    }

    /** The app icon the SDK uploads once (icon.png). */
    public static boolean isIconFile(String name) {
        return name != null && name.startsWith("icon");
    }

    /** The SDK's own debug log. */
    public static boolean isSdkLogFile(String name) {
        return name != null && name.endsWith(".log");
    }

    /**
     * The data file, the plain video and the encrypted video of a session folder, in that order;
     * an entry is null when the folder holds no such file.
     */
    public static File[] findVideoFiles(File folder) {
        File[] found = new File[3];
        File[] files = folder != null ? folder.listFiles() : null;
        if (files == null) {
            return found;
        }
        for (File file : files) {
            String name = file.getName();
            if (found[0] == null && isDataFile(name)) {
                found[0] = file;
            } else if (found[1] == null && (VIDEO_FILE.equals(name) || RAW_VIDEO_FILE.equals(name))) {
                found[1] = file;
            } else if (ENCRYPTED_VIDEO_FILE.equals(name)) {
                found[2] = file;
            }
        }
        return found;
    }

    public static void setUploadStopped(boolean stopped) {
        uploadStopped = stopped;
    }
}
