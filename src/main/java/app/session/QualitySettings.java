/*
 * Immutable value holding a frame rate, a scale factor, bits per pixel per frame and an I-frame
 * interval in seconds. Equality and hashing cover all four fields.
 */
package app.session;

public final class QualitySettings {
    public final double bitsPerPixelPerFrame;
    public final double fps;
    public final int iFrameIntervalSec;
    public final double scaleFactor;

    /**
     * The argument order is fps, scaleFactor, bitsPerPixelPerFrame, iFrameIntervalSec, which
     * differs from the order the fields are declared in. Swapping the two middle doubles still
     * compiles.
     */
    public QualitySettings(double fps, double scaleFactor, double bitsPerPixelPerFrame, int iFrameIntervalSec) {
        this.fps = fps;
        this.scaleFactor = scaleFactor;
        this.bitsPerPixelPerFrame = bitsPerPixelPerFrame;
        this.iFrameIntervalSec = iFrameIntervalSec;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QualitySettings)) {
            return false;
        }
        QualitySettings qualitySettings = (QualitySettings) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which matches
        // Double.hashCode below.
        if (Double.compare(this.fps, qualitySettings.fps) != 0) {
            return false;
        }
        if (Double.compare(this.scaleFactor, qualitySettings.scaleFactor) != 0) {
            return false;
        }
        if (Double.compare(this.bitsPerPixelPerFrame, qualitySettings.bitsPerPixelPerFrame) != 0) {
            return false;
        }
        return this.iFrameIntervalSec == qualitySettings.iFrameIntervalSec;
    }

    @Override
    public final int hashCode() {
        // Folds in fps, scaleFactor, bitsPerPixelPerFrame and then the interval, multiplying by 31
        // between each.
        int hashCode = Double.hashCode(this.fps);
        return Integer.hashCode(this.iFrameIntervalSec) + ((Double.hashCode(this.bitsPerPixelPerFrame) + ((Double.hashCode(this.scaleFactor) + (hashCode * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "QualitySettings(fps=" + this.fps + ", scaleFactor=" + this.scaleFactor + ", bitsPerPixelPerFrame=" + this.bitsPerPixelPerFrame + ", iFrameIntervalSec=" + this.iFrameIntervalSec + ')';
    }
}
