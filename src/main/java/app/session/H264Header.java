package app.session;

/**
 * The header of a raw H.264 file as H264Writer writes it: picture size, frame rate, and the
 * sequence and picture parameter sets (csd-0 and csd-1 of the stream's format).
 */
public final class H264Header {
    public final int width;
    public final int height;
    public final int frameRate;
    public final byte[] sps;
    public final byte[] pps;

    public H264Header(int width, int height, int frameRate, byte[] sps, byte[] pps) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.sps = sps;
        this.pps = pps;
    }
}
