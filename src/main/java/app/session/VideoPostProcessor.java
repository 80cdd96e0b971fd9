/*
 * Turns a recorded video file into its final form off the caller's thread. A valid source is
 * remuxed to MP4, optionally encrypted, and then the raw source is deleted and the result handed
 * to the callback. Any exception is sent to analytics. When a callback exists, it is also reported
 * to the session's telemetry, recovery state and error callback.
 */
package app.session;

import android.content.Context;

import com.uxcam.datamodel.DataModelConfig;
import com.uxcam.screenaction.log.Verbose;

import app.orientation.SessionCallback;
import app.util.ActivityHelper;
import app.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public final class VideoPostProcessor {

    /**
     * There is one worker thread, so submitted jobs run one after another in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Encrypts through VideoEncryptor, deletes both the input video and the encryptor's
     * outputFile, then returns a handle to video.zip beside the input. If encrypt() throws,
     * nothing has been deleted yet.
     */
    public static File encryptVideo(File videoFile) throws IOException, JSONException {
        final VideoEncryptor encryptor = new VideoEncryptor(videoFile);
        encryptor.encrypt();

        ActivityHelper.deleteFile(videoFile);
        ActivityHelper.deleteFile(encryptor.outputFile);

        HashMap<String, String> data = new HashMap<>();
        String eventName = "[ #event# ]".replace("#event#", "Video Encryption Complete");
        data.put("site_of_error", "VideoPostProcessor::processEncryption()");
        Analytics.logEvent(eventName, data);

        // When the input has no parent directory, File(null, name) behaves like File(name), so
        // video.zip resolves against the working directory.
        return new File(videoFile.getParentFile(), "video.zip");
    }

    public final void process(File source, RecordingConfig options, ProcessCallback callback) {
        // When the source fails the validity check, no remux happens and later steps use the
        // source unchanged.
        File finalFile = source;
        File rawFile = null;

        try {
            if (source != null && CrashSafeFileHelper.isValid(source)) {
                File remuxTarget = null;
                // The remux target comes from options.outputFile when options are given. Otherwise
                // it is a generated video file name in the source's directory, or null if there is
                // no parent.
                if (options != null) {
                    remuxTarget = options.outputFile;
                } else {
                    File parentFile = source.getParentFile();
                    if (parentFile != null) {
                        boolean debugEnabled = DataModelConfig.debugEnabled;
                        String fileName = StorageUtils.videoFileName(true);
                        remuxTarget = new File(parentFile, fileName);
                    }
                }

                // Remux to MP4
                File tempMp4 = H264ToMp4Remuxer.remux(source, remuxTarget);
                // A null or missing remux output becomes an IOException, so the catch block
                // handles it like any other failure. rawFile is still null at that point, so the
                // source is kept.
                if (tempMp4 == null || !tempMp4.exists()) {
                    throw new IOException("Remux failed");
                }
                // rawFile is set only after a successful remux, so the source is deleted only once
                // an MP4 exists in its place.
                rawFile = source;
                finalFile = tempMp4;
            }

            // Encryption runs only when options.encryptionEnabled is true, and the same flag is
            // reported as "encrypted".
            boolean encrypted = options != null && options.encryptionEnabled;
            // The exists check skips encryption when there is no file to encrypt.
            if (encrypted && finalFile.exists()) {
                finalFile = encryptVideo(finalFile);
            }

            // Delete the raw source once the remuxed file exists
            if (rawFile != null && rawFile.exists()) {
                rawFile.delete();
            }

            // The callback runs before the completion event is logged. An exception thrown by the
            // callback therefore lands in the catch block and is reported as a processing failure.
            if (callback != null) {
                callback.onProcessed(finalFile);
            }

            HashMap<String, String> data = new HashMap<>();
            String eventName = "[ #event# ]".replace("#event#", "Video Post-Processing Complete");
            data.put("site_of_error", "VideoPostProcessor::process()");
            data.put("encrypted", String.valueOf(encrypted));
            // The size is read from whatever finalFile now points to; File.length() gives 0 for a
            // missing file.
            data.put("final_file_size", String.valueOf(finalFile.length()));
            Analytics.logEvent(eventName, data);

        } catch (Exception e) {
            AnalyticsEventBuilder analyticsEventBuilder = new AnalyticsEventBuilder().site("VideoPostProcessor::process()");
            analyticsEventBuilder.add("reason", e.getMessage());
            analyticsEventBuilder.send(2);

            // Everything below needs the callback's owner session, so without a callback the
            // failure goes only to analytics.
            if (callback != null) {
                String errorDetail = e.getMessage() != null ? e.getMessage() : e.toString();
                Verbose.debugE("Video post-processing failed: " + errorDetail,
                        Verbose.LogTag.SCREEN_RECORDING);

                ProcessCallback processCallback = callback;
                // Telemetry gets false plus a length read from callback.sourceFile, not from the
                // source argument.
                processCallback.owner.session.encodingTelemetry.recordSessionComplete2(false, processCallback.sourceFile.length());

                Context ctx = ActivityHelper.getApplicationContext();
                if (ctx != null) {
                    callback.owner.session.getClass();
                    // Recovery state is saved only when the crash_safe_video flag is on and the
                    // callback's source file is still valid; otherwise it is cleared.
                    if (FeatureFlags.isEnabled("crash_safe_video") && CrashSafeFileHelper.isValid(callback.sourceFile)) {
                        VideoRecoveryState2.saveRecoveryState(ctx, callback.owner.session.activeSessionId, callback.sourceFile, false, 1);
                    } else {
                        VideoRecoveryState2.clearRecoveryState(ctx);
                    }
                }

                // The session's own error callback, if set, receives the original exception last.
                SessionCallback lifecycleCallback = callback.owner.session.sessionCallback;
                if (lifecycleCallback != null) {
                    lifecycleCallback.error(e);
                }
            }
        }
    }

    /**
     * Process a recorded video on the background executor.
     *
     * @param sourceFile The recorded file
     * @param options Recording configuration
     * @param callback Result callback
     */
    public final void processAsync(File sourceFile, RecordingConfig options,
                                   ProcessCallback callback) {
        // Returns immediately and drops the Future from submit. Because process catches Exception
        // itself, failures surface through the callback and analytics, not through the Future.
        executor.submit(() -> {
            process(sourceFile, options, callback);
        });
    }

}
