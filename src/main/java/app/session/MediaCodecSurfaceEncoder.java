/*
 * Records screen frames into a video file through an Android MediaCodec encoder that takes its
 * input from a surface. encodeFrame queues a presentation time, draws the packet onto the input
 * surface and drains whatever output is ready. drainEncoder3 writes each encoded sample to the
 * VideoSink, stamping it with the next queued time. The started and released flags order the
 * lifecycle: start or resume must run before frames are encoded, stop may be followed by another
 * resume that rebuilds the codec, and after release resume throws. Every frame passed to
 * encodeFrame is also handed to the RecordingController2 through setState.
 */
package app.session;

import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.Surface;

import app.orientation.Keys;

import com.uxcam.screenaction.log.Verbose;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Draws frame packets onto the encoder's input surface and drains encoded samples into a
 * VideoSink. resume() configures and starts the encoder, stop() ends the stream and reports the
 * result, and release() tears everything down once.
 */
public final class MediaCodecSurfaceEncoder implements ScreenRecorder {
    /**
     * Filled by each dequeueOutputBuffer call and replaced on every configureEncoder, so it
     * describes only the buffer currently being handled.
     */
    public MediaCodec.BufferInfo bufferInfo;
    public final RecordingConfig config;
    public VideoSink videoSink;
    public MediaCodec encoder;
    public final RecordingController2 callback;
    public final EncodingTelemetry stats;
    public Surface inputSurface;
    public EncoderCallback listener;
    /**
     * True between a successful compare-and-set in resume and the one in stop, so each of them
     * acts once per recording cycle.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Set once by release and never cleared. After it is set, encodeFrame only forwards frames and
     * resume throws.
     */
    public final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * FIFO of presentation times in microseconds, one entry per drawn frame. Both encodeFrame and
     * drainEncoder3 lock on the deque itself before touching it.
     */
    public final ArrayDeque presentationTimes = new ArrayDeque();
    /**
     * Set when the encoder's output format has been handed to the sink. A second format change in
     * the same encoder run throws.
     */
    public boolean formatChanged = false;

    public MediaCodecSurfaceEncoder(RecordingConfig recordingConfig, RecordingController2 recordingController2, EncodingTelemetry encodingTelemetry) {
        this.config = recordingConfig;
        this.callback = recordingController2;
        this.stats = encodingTelemetry;
    }

    /**
     * Releases any previous encoder, surface and sink before building new ones, so a resume after
     * stop starts from a fresh codec and a fresh output. The format asks for surface input, and
     * stride and slice height are set equal to the frame width and height. The sink is created
     * only after the codec starts, and the "crash_safe_video" flag selects its variant. Any
     * exception here propagates to resume.
     */
    public void configureEncoder() throws IOException {
        this.bufferInfo = new MediaCodec.BufferInfo();
        this.formatChanged = false;
        if (this.encoder != null) { this.encoder.release(); this.encoder = null; }
        if (this.inputSurface != null) { this.inputSurface.release(); this.inputSurface = null; }
        if (this.videoSink != null) { this.videoSink.close(); this.videoSink = null; }
        MediaFormat createVideoFormat = MediaFormat.createVideoFormat(this.config.mimeType, this.config.width, this.config.height);
        createVideoFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        createVideoFormat.setInteger("bitrate", this.config.bitrate);
        createVideoFormat.setInteger("frame-rate", this.config.frameRate);
        createVideoFormat.setInteger("i-frame-interval", this.config.keyFrameInterval);
        createVideoFormat.setInteger("stride", this.config.width);
        createVideoFormat.setInteger("slice-height", this.config.height);
        this.encoder = MediaCodec.createEncoderByType(this.config.mimeType);
        // The MediaCodec lifecycle needs createInputSurface after configure and before start.
        this.encoder.configure(createVideoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        this.inputSurface = this.encoder.createInputSurface();
        if (this.inputSurface == null) throw new IllegalStateException("The encoder gave no input surface");
        this.encoder.start();
        this.videoSink = VideoSinkFactory.createOutput(this.config, FeatureFlags.isEnabled("crash_safe_video"));
    }

    /**
     * With endOfStream false, the loop returns once the codec has nothing ready within 10,000 µs.
     * With true, it first signals end of input and keeps looping through empty polls until a
     * buffer flagged END_OF_STREAM has been released. Other negative codes are ignored and the
     * loop polls again. The method returns at once when the sink is null, and whenever the encoder
     * is null.
     */
    public void drainEncoder3(boolean endOfStream) {
        MediaCodec mediaCodec;
        if (this.videoSink == null) {
            Verbose.debugW("Video sink is null; skipping drainEncoder()", Verbose.LogTag.SCREEN_RECORDING);
            return;
        }
        if (endOfStream && (mediaCodec = this.encoder) != null) {
            mediaCodec.signalEndOfInputStream();
        }
        while (true) {
            MediaCodec codec = this.encoder;
            if (codec == null) {
                return;
            }
            int dequeueOutputBuffer = codec.dequeueOutputBuffer(this.bufferInfo, 10000L);
            if (dequeueOutputBuffer == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (dequeueOutputBuffer == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // If setFormat throws an IOException, the failure is only logged and formatChanged
                // stays false. The exception thrown here leaves the method, so it reaches the
                // catch of encodeFrame or stop.
                if (this.formatChanged) {
                    throw new RuntimeException("format changed twice");
                }
                try {
                    MediaFormat outputFormat = this.encoder.getOutputFormat();
                    this.videoSink.setFormat(outputFormat);
                    this.formatChanged = true;
                } catch (IOException e) {
                    Verbose.debugE("Failed to write output format to sink", Verbose.LogTag.SCREEN_RECORDING);
                }
            } else if (dequeueOutputBuffer >= 0) {
                ByteBuffer outputBuffer = this.encoder.getOutputBuffer(dequeueOutputBuffer);
                if (outputBuffer != null) {
                    MediaCodec.BufferInfo bufferInfo = this.bufferInfo;
                    // Zeroing the size of codec config data keeps it from being written
                    // as a sample.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        bufferInfo.size = 0;
                    }
                    if (bufferInfo.size != 0) {
                        ArrayDeque arrayDeque = this.presentationTimes;
                        synchronized (arrayDeque) {
                            // Times are queued by encodeFrame in frame order and consumed one per
                            // written sample. An empty queue falls back to nanoTime converted to
                            // microseconds.
                            Long l = (Long) this.presentationTimes.pollFirst();
                            bufferInfo.presentationTimeUs = l != null ? l.longValue() : System.nanoTime() / 1000;
                        }
                        ((Buffer) outputBuffer).position(this.bufferInfo.offset);
                        MediaCodec.BufferInfo bufferInfo2 = this.bufferInfo;
                        ((Buffer) outputBuffer).limit(bufferInfo2.offset + bufferInfo2.size);
                        try {
                            // The position and limit above narrow the buffer to offset through
                            // offset + size; for example, offset 0 and size 4096 expose bytes
                            // 0–4095. A failed write is only logged, and the buffer is still
                            // released below.
                            this.videoSink.writeSampleData(bufferInfo.flags, bufferInfo.presentationTimeUs, outputBuffer);
                        } catch (IOException e) {
                            Verbose.debugW("Failed to write sample to sink: " + e.getMessage(), Verbose.LogTag.SCREEN_RECORDING);
                        }
                    }
                    // Every dequeued index is handed back to the codec, including emptied config
                    // buffers, because MediaCodec reuses output buffers only after they are
                    // released.
                    this.encoder.releaseOutputBuffer(dequeueOutputBuffer, false);
                    if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                } else {
                    // A non-negative index with no buffer ends the drain with an exception, which
                    // the caller catches.
                    throw new RuntimeException("encoderOutputBuffer " + dequeueOutputBuffer + " was null");
                }
            }
        }
    }

    @Override
    public void resume() {
        // A second resume while already started does nothing. If configuration fails, the error is
        // logged and reported to the listener if one is set, and started remains true.
        if (this.released.get()) {
            throw new IllegalStateException("Encoder has been released");
        } else if (this.started.compareAndSet(false, true)) {
            try {
                configureEncoder();
            } catch (Exception e) {
                String message = e.getMessage() != null ? e.getMessage() : e.toString();
                Verbose.debugE(message, Verbose.LogTag.SCREEN_RECORDING);
                if (this.listener != null) {
                    this.listener.onError(e);
                }
            }
        }
    }

    @Override
    public void stop() {
        // Only the caller that flips started from true to false runs the body. It drains to end of
        // stream, finishes the sink, and then judges the file. A size of 0 or less, where a
        // missing file counts as -1, logs an error, sends an analytics event and reports a
        // ValidationException2. A positive size with a finish exception reports that exception.
        // Otherwise onComplete gets the file.
        if (this.started.compareAndSet(true, false)) {
            try {
                MediaCodec mediaCodec = this.encoder;
                if (mediaCodec != null) {
                    drainEncoder3(true);
                }
                Exception e = null;
                try {
                    VideoSink videoSink = this.videoSink;
                    if (videoSink != null) videoSink.finish();
                } catch (Exception finishError) {
                    e = finishError;
                    Verbose.debugE("Failed to finalize video sink", Verbose.LogTag.SCREEN_RECORDING);
                }
                VideoSink videoSink2 = this.videoSink;
                // With no sink, the file from the configuration is checked instead.
                File sinkFile = videoSink2 != null ? videoSink2.getFile() : this.config.outputFile;
                long length = sinkFile.exists() ? sinkFile.length() : -1;
                Verbose.debugD("MediaCodecSurface encoding finished - fileSize=" + length + " bytes, file=" + sinkFile.getAbsolutePath() + ", sinkException=" + (e != null ? e.getMessage() : "none"), Verbose.LogTag.SCREEN_RECORDING);
                if (length <= 0) {
                    String format = String.format("Video file is %d bytes after encoding (expected > 0). File: %s, SinkException: %s", Long.valueOf(length), sinkFile.getAbsolutePath(), e != null ? e.getMessage() : "none");
                    Verbose.debugE(format, Verbose.LogTag.SCREEN_RECORDING);
                    HashMap<String, String> hashMap2 = new HashMap<>();
                    // The event name becomes "[ MediaCodecSurfaceEncoder::stop() ]".
                    String eventName = "[ #event# ]".replace("#event#", "MediaCodecSurfaceEncoder::stop()");
                    hashMap2.put("reason", "Video file has 0 bytes after sink finish");
                    hashMap2.put("file_size", String.valueOf(length));
                    hashMap2.put("file_path", sinkFile.getAbsolutePath());
                    hashMap2.put("sink_exception", e != null ? e.getMessage() : "none");
                    Analytics.logEvent(eventName, hashMap2);
                    if (this.listener != null) {
                        this.listener.onError(new ValidationException2(format));
                    }
                } else if (e != null) {
                    Verbose.debugW("Sink had exception but file size is valid (" + length + " bytes), reporting as failed", Verbose.LogTag.SCREEN_RECORDING);
                    if (this.listener != null) {
                        this.listener.onError(e);
                    }
                } else if (this.listener != null) {
                    this.listener.onComplete(sinkFile);
                }
            } catch (Exception failure) {
                // Failures from draining, such as a second format change, end up here and are
                // reported through onError.
                String message = failure.getMessage() != null ? failure.getMessage() : failure.toString();
                Verbose.debugE(message, Verbose.LogTag.SCREEN_RECORDING);
                if (this.listener != null) {
                    this.listener.onError(failure);
                }
            }
        }
    }

    @Override
    public void setCallback(EncoderCallback encoderCallback) {
        this.listener = encoderCallback;
    }

    /**
     * The frame's presentation time: a capture time of 1500 ms becomes 1,500,000 µs. Otherwise the
     * time is taken since the session start, or from nanoTime if no start is recorded.
     */
    static long presentationTimeUs(FramePacket framePacket) {
        if (framePacket.captureTimeRelativeMs > 0) {
            return framePacket.captureTimeRelativeMs * 1000;
        }
        // Example: 2,000 ms elapsed since a recorded session start gives 2,000,000 µs.
        long sessionStart = Keys.sessionStartTime;
        return sessionStart > 0 ? (SystemClock.elapsedRealtime() - sessionStart) * 1000 : System.nanoTime() / 1000;
    }

    @Override
    public void encodeFrame(FramePacket framePacket) {
        // Before start or after release, the frame is only handed to the controller. Once started,
        // the finally block below hands it over on every path.
        if (!this.started.get() || this.released.get()) {
            this.callback.setState(framePacket);
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        try {
            Surface surface = this.inputSurface;
            if (surface != null) {
                Canvas canvas = surface.lockCanvas(null);
                // When no canvas is obtained, nothing is drawn and no time is queued, so the queue
                // stays aligned with the frames actually posted.
                if (canvas != null) {
                    try {
                        long presentationTimeUs = presentationTimeUs(framePacket);
                        // The time is queued before drawing so that it is waiting when the
                        // matching output sample is drained.
                        synchronized (this.presentationTimes) {
                            this.presentationTimes.add(presentationTimeUs);
                        }
                        FrameRenderer.draw(framePacket, canvas, this.config.width, this.config.height);
                        this.inputSurface.unlockCanvasAndPost(canvas);
                        drainEncoder3(false);
                        if (this.stats != null) {
                            // The measured time runs from before the canvas is locked until after
                            // the drain, so it includes writing samples to the sink.
                            long elapsed = System.currentTimeMillis() - currentTimeMillis;
                            EncodingTelemetry telemetry = this.stats;
                            telemetry.frameCount.incrementAndGet();
                            telemetry.encodeTimeTotal.addAndGet(elapsed);
                        }
                    } catch (Exception e) {
                        // On a render error, the canvas is still unlocked and posted before the
                        // exception is rethrown to the outer catch. That catch logs it and sends
                        // an analytics event.
                        try {
                            this.inputSurface.unlockCanvasAndPost(canvas);
                        } catch (Exception unlockError) {
                            Verbose.debugW("Failed to unlock canvas after render error", Verbose.LogTag.SCREEN_RECORDING);
                        }
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            Verbose.debugE(message, Verbose.LogTag.SCREEN_RECORDING);
            AnalyticsEventBuilder eventBuilder = new AnalyticsEventBuilder().event("MediaCodecSurfaceEncoder::encodeFrame()");
            eventBuilder.add("reason", e.getMessage());
            eventBuilder.send(2);
        } finally {
            this.callback.setState(framePacket);
        }
    }

    @Override
    public void start() {
        // Starting is the same as resuming.
        resume();
    }

    @Override
    public void release() {
        // The released compare-and-set makes teardown one-shot. stop() finishes the stream
        // before the codec stops. Each resource has its own try, so one failure does not skip the
        // others.
        if (this.released.compareAndSet(false, true)) {
            // stop() acts only while started, so releasing an encoder that was never started skips
            // draining and sink finishing.
            stop();
            try {
                MediaCodec mediaCodec = this.encoder;
                if (mediaCodec != null) {
                    mediaCodec.stop();
                    this.encoder.release();
                    this.encoder = null;
                }
            } catch (Exception e) {
                Verbose.debugE("Failed to release encoder: " + (e.getMessage() != null ? e.getMessage() : e.toString()), Verbose.LogTag.SCREEN_RECORDING);
            }
            try {
                Surface surface = this.inputSurface;
                if (surface != null) {
                    surface.release();
                    this.inputSurface = null;
                }
            } catch (Exception e) {
                Verbose.debugE("Failed to release surface: " + (e.getMessage() != null ? e.getMessage() : e.toString()), Verbose.LogTag.SCREEN_RECORDING);
            }
            try {
                Closeable videoSink = this.videoSink;
                if (videoSink != null) {
                    videoSink.close();
                    this.videoSink = null;
                }
            } catch (Exception e) {
                Verbose.debugE("Failed to close video sink: " + (e.getMessage() != null ? e.getMessage() : e.toString()), Verbose.LogTag.SCREEN_RECORDING);
            }
            // The controller is reset only after all three resources have been handled.
            this.callback.reset();
        }
    }
}
