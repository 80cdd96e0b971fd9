package app.occlusion;

/**
 * Capture options from the start configuration: the improved screen capture and whether windows
 * marked FLAG_SECURE are honoured.
 */
public final class ScreenCaptureSettings {
    private volatile boolean improvedScreenCapture;
    private volatile boolean honorFlagSecure;

    public void setImprovedScreenCapture(boolean improvedScreenCapture) {
        this.improvedScreenCapture = improvedScreenCapture;
    }

    public void setHonorFlagSecure(boolean honorFlagSecure) {
        this.honorFlagSecure = honorFlagSecure;
    }
}
