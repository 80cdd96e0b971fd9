package app.session;

import app.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Crash-safe recording writes the raw H.264 stream (H264Writer's layout) beside the session's MP4
 * and remuxes it at the end, so a crash leaves a readable stream instead of an unfinished MP4.
 */
public final class CrashSafeFileHelper {
    private CrashSafeFileHelper() {}

    /** The raw stream that stands for the given MP4: video.h264 in the same folder. */
    public static File resolveRawFile(File mp4File) {
        if (mp4File == null) {
            return null;
        }
        return new File(mp4File.getParentFile(), StorageUtils.videoFileName(false));
    }

    /** True for an existing raw stream that starts with a header H264Reader reads. */
    public static boolean isValid(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            H264Reader.readHeader(in);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
