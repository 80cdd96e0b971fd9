package app.session;

/**
 * The names under which the crash-recovery state stores a video's type: 1 is the raw H.264
 * stream (remuxed before upload), 2 the finished MP4, 3 the encrypted video.zip.
 */
public abstract class VideoTypeNames {
    public static String nameOf(int videoType) {
        switch (videoType) {
            case 1:
                return "h264";
            case 3:
                return "zip";
            default:
                return "mp4";
        }
    }
}
