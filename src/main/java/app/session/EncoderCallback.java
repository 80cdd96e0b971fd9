package app.session;

import java.io.File;

/**
 * What an encoder reports to the recording that owns it. A failure goes to the controller's
 * fallback (a hardware encoder is replaced by JCodec); a finished file goes to the post-processor
 * (remux of a crash-safe raw stream, encryption), whose result is handed to the upload side.
 */
public final class EncoderCallback {
    /** One worker for every recording of the process, so post-processing runs in finishing order. */
    public static final VideoPostProcessor postProcessor = new VideoPostProcessor();

    public final ScreenVideoController session;

    public EncoderCallback(ScreenVideoController session) {
        this.session = session;
    }

    public void onError(Exception e) {
        session.handleEncoderFailure(e);
    }

    public void onComplete(File file) {
        postProcessor.processAsync(file, session.videoConfig, new ProcessCallback(this, file));
    }
}
