/*
 * Immutable encoder settings for a recording session, checked in the constructor so any instance
 * has a quality of 1 to 5, a positive frame rate, size, bitrate and key-frame interval, and a
 * non-blank MIME type. Equality and hashing cover all ten fields, while toString shows a compact
 * subset.
 */
package app.session;

public final class VideoSessionConfig {
    public final int videoQuality;
    public final double frameRate;
    /**
     * Not validated and not shown by toString, but part of equals and hashCode.
     */
    public final int displayDensity;
    public final int width;
    public final int height;
    public final int bitrate;
    public final int iFrameIntervalSec;
    public final String mimeType;
    public final CodecType encoderBackend;
    public final DeviceType deviceType;

    public VideoSessionConfig(
            int videoQuality,
            double frameRate,
            int displayDensity,
            int width,
            int height,
            int bitrate,
            int iFrameIntervalSec,
            String mimeType,
            CodecType encoderBackend,
            DeviceType deviceType
    ) {

        // Reference fields are null-checked before any assignment; the range checks run after
        // every field is set, and a failing one throws, so no invalid instance is returned.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mimeType, "mime");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(encoderBackend, "encoderBackend");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceType, "deviceType");

        this.videoQuality = videoQuality;
        this.frameRate = frameRate;
        this.displayDensity = displayDensity;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.iFrameIntervalSec = iFrameIntervalSec;
        this.mimeType = mimeType;
        this.encoderBackend = encoderBackend;
        this.deviceType = deviceType;

        // Accepts 1 through 5; 0 and 6 both throw.
        if (!(1 <= videoQuality && videoQuality < 6)) {
            String str = "videoQuality must be between 1 and 5, got " + videoQuality;
            throw new IllegalArgumentException(str.toString());
        }

        // Written as a negation so NaN also throws, since NaN > 0.0 is false.
        if (!(frameRate > 0.0)) {
            String str2 = "frameRate must be positive, got " + frameRate;
            throw new IllegalArgumentException(str2.toString());
        }

        if (!(width > 0)) {
            String str3 = "width must be positive, got " + width;
            throw new IllegalArgumentException(str3.toString());
        }

        if (!(height > 0)) {
            String str4 = "height must be positive, got " + height;
            throw new IllegalArgumentException(str4.toString());
        }

        if (!(bitrate > 0)) {
            String str5 = "bitrate must be positive, got " + bitrate;
            throw new IllegalArgumentException(str5.toString());
        }

        if (!(iFrameIntervalSec > 0)) {
            String str6 = "iFrameIntervalSec must be positive, got " + iFrameIntervalSec;
            throw new IllegalArgumentException(str6.toString());
        }

        // Whitespace-only strings such as "  " count as blank and are rejected.
        if (kotlin.text.StringsKt.isBlank(mimeType)) {
            throw new IllegalArgumentException("mime must not be blank");
        }
    }

    public String toString() {
        // Bitrate is shown in whole kbps by integer division: 2500000 prints 2500kbps, and
        // anything under 1000 prints 0kbps. displayDensity and deviceType are left out.
        return "VideoSessionConfig(quality=" + videoQuality + ", fps=" + frameRate + ", resolution=" + width + "x" + height + ", bitrate=" + (bitrate / 1000) + "kbps, iFrame=" + iFrameIntervalSec + "s, codec=" + mimeType + ", backend=" + encoderBackend + ')';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoSessionConfig)) return false;

        VideoSessionConfig other = (VideoSessionConfig) o;
        if (this.videoQuality != other.videoQuality) return false;
        // Double.compare treats 0.0 and -0.0 as different, and Double.hashCode agrees, which keeps
        // equals and hashCode consistent.
        if (Double.compare(this.frameRate, other.frameRate) != 0) return false;
        if (this.displayDensity != other.displayDensity) return false;
        if (this.width != other.width) return false;
        if (this.height != other.height) return false;
        if (this.bitrate != other.bitrate) return false;
        if (this.iFrameIntervalSec != other.iFrameIntervalSec) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.mimeType, other.mimeType)) return false;
        if (this.encoderBackend != other.encoderBackend) return false;
        if (this.deviceType != other.deviceType) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier chain over the same fields, in the same order, that equals checks;
        // mimeType, encoderBackend and deviceType are non-null, so no null guard is needed.
        int result = Integer.hashCode(this.videoQuality);
        result = (31 * result) + Double.hashCode(this.frameRate);
        result = (31 * result) + Integer.hashCode(this.displayDensity);
        result = (31 * result) + Integer.hashCode(this.width);
        result = (31 * result) + Integer.hashCode(this.height);
        result = (31 * result) + Integer.hashCode(this.bitrate);
        result = (31 * result) + Integer.hashCode(this.iFrameIntervalSec);
        result = (31 * result) + this.mimeType.hashCode();
        result = (31 * result) + this.encoderBackend.hashCode();
        result = (31 * result) + this.deviceType.hashCode();
        return result;
    }
}
