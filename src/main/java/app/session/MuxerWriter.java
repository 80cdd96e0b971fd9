/*
 * Writes one encoded video track into an MP4 file through MediaMuxer, with every call serialized
 * on one lock. Calls go in this order: construct (creates parent directories and the muxer), call
 * setFormat once to add the track and start, call writeSampleData for each encoded buffer, call
 * finish to stop, then call close to stop if still needed and release. The started and stopped
 * flags keep stop from being called on an unstarted or already stopped muxer.
 */
package app.session;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.uxcam.screenaction.log.Verbose;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class MuxerWriter implements VideoSink {

    @NonNull
    public final File file;
    @NonNull
    public final Object lock = new Object();
    @Nullable
    public MediaMuxer muxer;
    /**
     * Stays -1 until setFormat adds the track.
     */
    public int trackIndex = -1;
    public boolean started = false;
    /**
     * finish sets this even when nothing was started, so close then skips stop.
     */
    public boolean stopped = false;

    public MuxerWriter(@NonNull final File file) throws IOException {
        this.file = file;

        final File parentDir = file.getParentFile();
        // The mkdirs result is ignored; if the directory still cannot be used, the MediaMuxer
        // constructor fails with an IOException.
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }

        muxer = new MediaMuxer(file.getAbsolutePath(),
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    @NonNull
    @Override
    public File getFile() {
        return file;
    }

    @Override
    public void finish() {
        synchronized (lock) {
            // MediaMuxer.stop throws on a muxer that never started, so it runs only after
            // setFormat has started it.
            if (!stopped && muxer != null && started) {
                try {
                    muxer.stop();
                }
                finally {
                    // Cleared in finally so a failing stop is not retried by close; the exception
                    // still propagates to the caller.
                    started = false;
                }
            }
            // Reached only when stop did not throw; otherwise started being false still keeps
            // close from stopping again.
            stopped = true;
        }
    }

    @Override
    public void close() {
        synchronized (lock) {
            if (muxer != null) {
                // First stop muxer if it's started
                if (started && !stopped) {
                    try {
                        muxer.stop();
                    }
                    catch (Exception e) {
                        Verbose.debugW("Failed to stop muxer during close: " + e.getMessage(), Verbose.LogTag.SCREEN_RECORDING);
                    }
                    finally {
                        started = false;
                    }
                }

                // Then release resources
                try {
                    muxer.release();
                }
                catch (Exception e) {
                    Verbose.debugW("Failed to release muxer: " + e.getMessage(), Verbose.LogTag.SCREEN_RECORDING);
                }

                // A null muxer makes later close calls do nothing.
                muxer = null;
            }
        }
    }

    @Override
    public void setFormat(@NonNull final MediaFormat mediaFormat) {
        synchronized (lock) {
            // Only one format is accepted, because MediaMuxer takes tracks only before start.
            if (started) {
                throw new IllegalStateException("Output format changed after muxer already started");
            }
            if (muxer != null) {
                // The single track is added and the muxer starts at once, so no second track can
                // follow.
                trackIndex = muxer.addTrack(mediaFormat);
                muxer.start();
                started = true;
            }
            else {
                Verbose.debugW("Muxer is null during format change, skipping", Verbose.LogTag.SCREEN_RECORDING);
            }
        }
    }

    @Override
    public void writeSampleData(final int flags, final long presentationTimeUs, @NonNull final ByteBuffer encodedSample) {
        synchronized (lock) {
            // Samples written before setFormat, or after finish or close have cleared started,
            // throw.
            if (!started) {
                throw new IllegalStateException("Cannot write sample before muxer is started");
            }

            if (muxer != null) {
                final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // Offset and size cover the buffer's remaining bytes. Example: position 4 and
                // limit 100 writes 96 bytes from offset 4.
                info.offset = encodedSample.position();
                info.size = encodedSample.remaining();
                info.presentationTimeUs = presentationTimeUs;
                info.flags = flags;
                muxer.writeSampleData(this.trackIndex, encodedSample, info);
            }
            else {
                Verbose.debugW("Muxer is null, discarding sample", Verbose.LogTag.SCREEN_RECORDING);
            }
        }
    }


}
