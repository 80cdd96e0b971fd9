package app.session;

import app.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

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

    /** True for an existing raw stream that starts with H264Writer's header magic. */
    public static boolean isValid(File file) {
        if (file == null || !file.isFile() || file.length() <= H264Reader.MAGIC_START.length) {
            return false;
        }
        byte[] magic = new byte[H264Reader.MAGIC_START.length];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < magic.length) {
                int n = in.read(magic, read, magic.length - read);
                if (n < 0) {
                    return false;
                }
                read += n;
            }
        } catch (IOException e) {
            return false;
        }
        return Arrays.equals(magic, H264Reader.MAGIC_START);
    }
}
