/*
 * Turns bitmap frames into an H.264 video file through JCodec, choosing at configure time between
 * two paths. The crash-safe path encodes each frame itself and streams length-prefixed samples to
 * a VideoSink; the fallback path hands bitmaps to a SequenceEncoder. start or resume flips started
 * and configures once, and encodeFrame gives each valid bitmap an index and timestamp. stop
 * finishes the active output, checks the file size and reports onComplete or onError to the
 * listener. Every packet passed to encodeFrame goes back to frameCallback through setState,
 * encoded or not, and release runs stop once, after which resume throws.
 */
package app.session;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;

import app.orientation.ErrorFormatter;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;
import org.jcodec.common.model.Rect;

import com.uxcam.screenaction.log.Verbose;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Encodes bitmap frames to H.264 video using JCodec.
 *
 * <p>Implements {@link ScreenRecorder}.
 */
public final class VideoEncoder implements ScreenRecorder {

    public final RecordingConfig config;
    /**
     * Receives every packet back through setState once encodeFrame is done with it, and is reset
     * on release.
     */
    public final RecordingController2 frameCallback; // Single callback for frame processing
    public final EncodingTelemetry stats;

    /**
     * May stay null; every report to it is guarded.
     */
    public EncoderCallback listener;

    /**
     * started switches on in resume() and off in stop(); released only ever goes from false to
     * true.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * Number of frame indices handed out; stop reads it to tell whether any frame was encoded.
     */
    public final AtomicInteger frameCount = new AtomicInteger(0);

    // Crash-safe encoding fields
    public VideoSink videoSink;
    /**
     * These four crash-safe fields are filled by configure, and encodeBitmap silently does nothing
     * while any of them is null.
     */
    public H264Encoder frameConverter;
    public Transform colorConverter;
    public Picture picture;
    public ByteBuffer pictureBuffer;
    /**
     * Cleared and refilled for every encoded frame; only the first frame's first SPS and PPS reach
     * the output format.
     */
    public final ArrayList<ByteBuffer> spsBuffers = new ArrayList<>();
    public final ArrayList<ByteBuffer> ppsBuffers = new ArrayList<>();
    /**
     * Set once the output format is written from the first crash-safe frame; configure resets it.
     */
    public boolean headerWritten = false;

    // Fallback encoder
    public SequenceEncoder sequenceEncoder;

    public VideoEncoder(RecordingConfig config, RecordingController2 callback, EncodingTelemetry stats) {
        this.config = config;
        this.frameCallback = callback;
        this.stats = stats;
    }

    // ==================== ScreenRecorder Implementation ====================

    @Override
    public void release() {
        // compareAndSet lets only the first release stop the encoder and reset the callback;
        // repeated calls do nothing.
        if (released.compareAndSet(false, true)) {
            stop();
            frameCallback.reset(); // Reset state when done
        }
    }

    @Override
    public void stop() {
        // Only a running encoder finishes, so a second stop, or stop before start, returns at once
        // and leaves the listener uncalled.
        if (!started.compareAndSet(true, false)) return;

        try {
            if (videoSink != null) {
                // Crash-safe path
                if (frameCount.get() == 0) {
                    // With no frames written, a black frame is encoded first so the file gets a
                    // format and one sample; this also sets frameCount to 1.
                    encodeFirstFrame();
                }
                videoSink.finish();
            } else if (sequenceEncoder != null) {
                // Fallback path
                if (frameCount.get() == 0) {
                    // Same idea for the fallback path, with the size clamped to at least 2x2;
                    // frameCount stays 0 here.
                    Bitmap black = Bitmap.createBitmap(
                            Math.max(2, config.width),
                            Math.max(2, config.height),
                            Bitmap.Config.ARGB_8888);
                    sequenceEncoder.encode(black, 0);
                    black.recycle();
                }
                sequenceEncoder.close();
            }


            // Validate file exists and has content
            File outputFile = videoSink != null ? videoSink.getFile() : config.outputFile;
            // Stays -1 when the file is missing, so a missing file and an empty one both fail the
            // check below.
            long fileSize = -1;
            if (outputFile.exists()) {
                fileSize = outputFile.length();
            }

            Verbose.debugD("JCodec encoding finished - frames=" + frameCount.get() + ", fileSize=" + fileSize + " bytes" + ", file=" + outputFile.getAbsolutePath(), Verbose.LogTag.SCREEN_RECORDING);

            // CRITICAL: Validate that we actually wrote data to the file
            if (fileSize <= 0) {
                String errorMsg = String.format("Video file is %d bytes after encoding %d frames (expected > 0). File: %s", fileSize, frameCount.get(), outputFile.getAbsolutePath());
                Verbose.debugE(errorMsg, Verbose.LogTag.SCREEN_RECORDING);

                // Report to analytics as file validation error
                Map<String, String> errorDetails = new HashMap<>();
                // The event name becomes [ JCodecEncoder::finishEncoding() ] once the placeholder
                // is replaced.
                String eventName = "[ #event# ]".replace("#event#", "JCodecEncoder::finishEncoding()");
                errorDetails.put("reason", "Video file has 0 bytes despite encoding frames");
                errorDetails.put("frame_count", String.valueOf(frameCount.get()));
                errorDetails.put("file_size", String.valueOf(fileSize));
                errorDetails.put("file_path", outputFile.getAbsolutePath());
                Analytics.logEvent(eventName, errorDetails);

                if (listener != null) {
                    listener.onError(new ValidationException2(errorMsg));
                }
                // Returning here means the listener gets onError and never onComplete for this run.
                return;
            }

            // Report success
            if (listener != null) {
                // If onComplete throws, the catch below also calls onError on the same listener.
                listener.onComplete(outputFile);
            }

        } catch (Exception e) {
            // Falls back to toString when the exception has no message, so the log line never
            // reads just null.
            String errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            Verbose.debugE("Failed to finish encoding: " + errorMessage, Verbose.LogTag.SCREEN_RECORDING);
            if (listener != null) {
                listener.onError(e);
            }

            AnalyticsEventBuilder event = new AnalyticsEventBuilder().event("JCodecEncoder::finishEncoding()");
            event.add("reason", e.getMessage());
            // Analytics here receives the raw getMessage, which may be null, unlike the log line
            // above.
            event.send(2);
        } finally {
            // Always close VideoSink to release file descriptor, regardless of success/error
            try {
                // videoSink is nulled after closing, so later frames skip the crash-safe path;
                // outputFile was already read from it above.
                if (videoSink != null) {
                    videoSink.close();
                    videoSink = null;
                }
            } catch (Exception e) {
                Verbose.debugW(ErrorFormatter.format(e, new StringBuilder("Failed to close video sink: ")), Verbose.LogTag.SCREEN_RECORDING);
                // Don't report this to analytics - it's just cleanup
            }
        }
    }

    @Override
    public void resume() {
        // A released encoder cannot be restarted; this check comes before started is touched.
        if (released.get()) {
            throw new IllegalStateException("Encoder has been released");
        }
        // Only the false-to-true transition configures, so repeated resume calls are ignored while
        // running.
        if (started.compareAndSet(false, true)) {
            try {
                configure();
            } catch (Exception e) {
                String errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                Verbose.debugE(errorMessage, Verbose.LogTag.SCREEN_RECORDING);
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }
    }

    @Override
    public void start() {
        // start and resume share one path.
        resume();
    }

    @Override
    public void setCallback(EncoderCallback listener) {
        this.listener = listener;
    }

    @Override
    public void encodeFrame(FramePacket packet) {
        // Packets arriving while stopped or after release go back to the callback without encoding
        // and without using an index.
        if (!started.get() || released.get()) {
            frameCallback.setState(packet);
            return;
        }

        try {
            // Null or recycled bitmaps are skipped without taking an index, so indices stay dense
            // over encodable frames.
            if (packet.bitmap != null && !packet.bitmap.isRecycled()) {
                // The index is taken before encoding, so a frame whose encoding throws still
                // counts.
                int idx = frameCount.getAndIncrement();
                encodeFrameAt(packet, idx);
            }
        } catch (Exception e) {
            String errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            Verbose.debugE("Failed to encode frame: " + errorMessage, Verbose.LogTag.SCREEN_RECORDING);

            AnalyticsEventBuilder event = new AnalyticsEventBuilder().event("JCodecEncoder::encodeFrame()");
            event.add("reason", e.getMessage());
            event.send(2);
        } finally {
            // Always hand the packet back, even when encoding failed
            frameCallback.setState(packet);
        }
    }

    // ==================== Encoding Logic ====================

    public void encodeFrameAt(FramePacket packet, int idx) throws IOException {
        long startTime = System.currentTimeMillis();

        Bitmap bitmap = packet.bitmap;
        // The screenshot interval over the frame rate, rounded and never below 1; for example
        // 1000 / 10 gives 100, and 3 / 10 gives 0.3, which rounds to 0 and becomes 1.
        int frameInterval = Math.max(1, Math.round((float) config.screenshotIntervalMs / config.frameRate));
        // A positive capture time wins; otherwise idx * interval is used, so index 5 with interval
        // 100 gives 500 ms.
        long timestampMs = packet.captureTimeRelativeMs > 0 ? packet.captureTimeRelativeMs : (long) idx * frameInterval;

        // The crash-safe sink wins when both paths exist; with neither, nothing is written but
        // stats still count the frame.
        if (videoSink != null) {
            encodeBitmap(bitmap, timestampMs);
        } else {
            if (sequenceEncoder != null) {
                // Use single timebase (same as crash-safe path)
                sequenceEncoder.encode(bitmap, timestampMs);
            }
        }

        long endTime = System.currentTimeMillis();
        long encodeTimeMs = endTime - startTime;
        // Stats are optional; when present they gather the frame count and the total encode time
        // in ms.
        if (stats != null) {
            stats.frameCount.incrementAndGet();
            stats.encodeTimeTotal.addAndGet(encodeTimeMs);
        }
    }

    public void encodeBitmap(Bitmap bitmap, long timestampMs) throws IOException {
        // Quietly skips the frame when configure has not run or the color converter lookup found
        // nothing.
        if (videoSink == null || frameConverter == null || colorConverter == null || pictureBuffer == null) {
            return;
        }

        // Convert Bitmap to JCodec picture
        Picture rgbPic = PictureConverter.toPicture(bitmap);
        // The YUV picture is created from the first frame's size and reused for all later frames.
        if (picture == null) {
            picture = Picture.create(
                    rgbPic.getWidth(),
                    rgbPic.getHeight(),
                    ColorSpace.YUV420J,
                    new Rect(0, 0, rgbPic.getWidth(), rgbPic.getHeight()));
        }

        // Convert RGB to YUV420p
        colorConverter.transform(rgbPic, picture);

        // Encode the picture into the reusable buffer
        pictureBuffer.clear();
        // Encodes into the cleared 4 MB buffer; the returned buffer holds Annex B output whose
        // content the later steps edit in place.
        ByteBuffer yuvBuffer = frameConverter.encodeFrame(picture, pictureBuffer);

        // Parse SPS/PPS
        spsBuffers.clear();
        ppsBuffers.clear();
        // Parameter sets are read while the data still has start codes, before the loop below
        // overwrites them.
        H264NalUtils.extractParameterSets(yuvBuffer, spsBuffers, ppsBuffers);

        // Replace Annex B start codes with NAL unit lengths (single scan)
        ByteBuffer annexBDup = yuvBuffer.duplicate();
        // Both duplicates share the content but not the position: annexBDup walks the NAL units
        // while out writes lengths, and yuvBuffer's own position stays at the frame start.
        ByteBuffer out = yuvBuffer.duplicate();
        int lengthPos = out.position();

        while (true) {
            ByteBuffer nal = H264NalUtils.findNalUnit(annexBDup);
            if (nal == null) break;
            out.position(lengthPos);
            // Each NAL unit's 4-byte start-code slot takes its length; for a 10-byte unit at
            // position 0, bytes 0 to 3 hold 10 and the next slot is at 14.
            out.putInt(nal.remaining());
            lengthPos += 4 + nal.remaining();
        }

        // Write format/header once
        if (!headerWritten) {
            // Extract SPS/PPS
            byte[] sps = spsBuffers.isEmpty() ? new byte[0] : toByteArray(spsBuffers.get(0));
            // A missing SPS or PPS becomes an empty array, which still goes into the format.
            byte[] pps = ppsBuffers.isEmpty() ? new byte[0] : toByteArray(ppsBuffers.get(0));

            // Create MediaFormat
            MediaFormat format = MediaFormat.createVideoFormat(
                    MediaFormat.MIMETYPE_VIDEO_AVC,
                    config.width,
                    config.height
            );

            format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));

            // The format is set only once, from the first frame this path encodes, before any
            // sample is written.
            videoSink.setFormat(format);
            headerWritten = true;
        }

        // Write frame
        ByteBuffer frameBuf = yuvBuffer;
        // For example, 500 ms becomes 500000 us.
        long presentationTimeUs = timestampMs * 1000L; // Convert ms to microseconds
        // Every sample is written with the key-frame flag.
        videoSink.writeSampleData(MediaCodec.BUFFER_FLAG_KEY_FRAME, presentationTimeUs, frameBuf);
    }

    public void encodeFirstFrame() throws IOException {
        Bitmap blackBitmap = Bitmap.createBitmap(
                Math.max(2, config.width),
                Math.max(2, config.height),
                Bitmap.Config.ARGB_8888);
        try {
            // Timestamp 0 puts the filler frame at the start; recycle runs even if encoding
            // throws, though frameCount then stays 0.
            encodeBitmap(blackBitmap, 0);
            frameCount.set(1);
        } finally {
            blackBitmap.recycle();
        }
    }

    public void configure() throws IOException {
        // Same interval formula as encodeFrameAt; only the fallback encoder uses it here.
        int frameInterval = Math.max(1, Math.round((float) config.screenshotIntervalMs / config.frameRate));

        // The feature flag picks exactly one path, and the other path's fields are left unchanged.
        if (FeatureFlags.isEnabled("crash_safe_video")) {
            // Crash-safe mode: stream to disk
            videoSink = VideoSinkFactory.createOutput(config, true);
            // A new sink needs its own format, so the header flag starts over.
            headerWritten = false;
            frameConverter = new H264Encoder();
            Map<?, ?> converters = (Map<?, ?>) FormatConverterRegistry.converters.get(ColorSpace.RGB);
            // A missing converter leaves colorConverter null, and encodeBitmap then drops every
            // frame.
            colorConverter = converters == null ? null : (Transform) converters.get(ColorSpace.YUV420J);
            // Every encoded frame must fit in this one 4 MB buffer.
            pictureBuffer = ByteBuffer.allocate(4 * 1024 * 1024); // 4MB
        } else {
            // Fallback mode: use SequenceEncoder
            sequenceEncoder = new SequenceEncoder(config.outputFile, config.screenshotIntervalMs, frameInterval);
        }
    }

    // ==================== Utilities ====================

    private static byte[] toByteArray(ByteBuffer buffer) {
        // Copies from the buffer's position to its limit through a duplicate, so the source
        // position is not moved.
        byte[] data = new byte[buffer.remaining()];
        buffer.duplicate().get(data);
        return data;
    }


}
