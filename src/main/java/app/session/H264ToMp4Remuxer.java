package app.session;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.uxcam.screenaction.log.Verbose;

import java.io.Closeable;
import java.io.File;
import java.nio.ByteBuffer;

/**
 * Abstract so it is never instantiated; it only carries the static remux entry point.
 */
public abstract class H264ToMp4Remuxer {

    /**
     * Repackages a raw H264 (.h264) file into an MP4 container using MediaMuxer.
     * Reads the H264 via [H264Reader], configures a MediaMuxer with the SPS/PPS data as csd-0/csd-1,
     * and writes the frames with the appropriate timing
     * @param h264File Source .h264 file
     * @param outFile Target destination for the .mp4 file
     * @return [outFile] on success, or null on failure
     */
    public static File remux(File h264File, File outFile) {
        // Missing or empty input returns null before any file is touched, so an existing output
        // stays as it was.
        if (h264File == null || outFile == null || !h264File.exists() || h264File.length() == 0) {
            return null;
        }

        // Starts as the target and becomes a ".tmp" sibling only when an old output cannot be
        // deleted; the catch block deletes whatever this points to.
        File actualOutForMuxer = outFile;
        MediaMuxer muxer = null;
        try {
            H264Reader reader = new H264Reader(h264File);
            // Only the reader's underlying source is closed once remuxing ends
            try (Closeable source = reader.file) {
                H264Header header = reader.header;

                File parent = outFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs(); // Defensive: ensure output directory exists
                }

                // Write to a temp file when an existing output cannot be removed
                if (outFile.exists() && !outFile.delete()) {
                    // For example, "clip.mp4" is written as "clip.mp4.tmp" in the same directory
                    // and renamed onto the target after the muxer stops.
                    actualOutForMuxer = new File(parent, outFile.getName() + ".tmp");
                    if (actualOutForMuxer.exists()) {
                        actualOutForMuxer.delete();
                    }
                }
                MediaFormat format = MediaFormat.createVideoFormat(
                        MediaFormat.MIMETYPE_VIDEO_AVC, header.width, header.height
                );

                byte[] sps = header.sps;
                // csd-0 and csd-1 are set only when present; null or empty arrays are left out of
                // the format.
                if (sps != null && sps.length > 0) {
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
                }

                byte[] pps = header.pps;
                if (pps != null && pps.length > 0) {
                    format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
                }

                int fps = header.frameRate;
                // A frame rate of zero or less is left out of the format.
                if (fps > 0) {
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
                }

                muxer = new MediaMuxer(actualOutForMuxer.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                // The track must be added before start(), because MediaMuxer accepts no new tracks
                // once started.
                int videoTrack = muxer.addTrack(format);
                muxer.start();

                BufferedChunk chunk;
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                long lastWrittenTimestampUs = -1;
                int adjustedFrames = 0;

                while ((chunk = reader.readNextSample()) != null) {
                    // Ensure strictly increasing PTS - MediaMuxer rejects non-monotonic timestamps
                    long ptsUs = chunk.timestamp;
                    // For example, timestamps 1000, 1000, 900 are written as 1000, 1001, 1002. The
                    // first sample is never changed, because the last value starts at -1.
                    if (lastWrittenTimestampUs >= 0 && ptsUs <= lastWrittenTimestampUs) {
                        ptsUs = lastWrittenTimestampUs + 1;
                        adjustedFrames++;
                    }
                    lastWrittenTimestampUs = ptsUs;

                    info.offset = 0;
                    info.size = chunk.payload.remaining();
                    info.presentationTimeUs = ptsUs;
                    info.flags = chunk.flags;
                    muxer.writeSampleData(videoTrack, chunk.payload, info);
                }

                // stop() finishes the MP4 structure, so the file is complete only after this call
                // returns.
                muxer.stop();
                muxer.release();
                // Already released; later failures must not release it again
                muxer = null;

                if (adjustedFrames > 0) {
                    Verbose.debugW("H264ToMp4Remuxer: adjusted PTS for " + adjustedFrames + " frames", Verbose.LogTag.SCREEN_RECORDING);
                }

                // The target is deleted again before the rename, since File.renameTo onto an
                // existing file can fail depending on the platform.
                if (!actualOutForMuxer.equals(outFile)) {
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    if (!actualOutForMuxer.renameTo(outFile)) {
                        Verbose.debugE("H264ToMp4Remuxer remux failed: unable to rename temp output", Verbose.LogTag.SCREEN_RECORDING);
                        actualOutForMuxer.delete(); // Defensive: clean temp file on rename failure
                        return null;
                    }
                }
                return outFile;
            }
        } catch (Exception e) {
            // Any exception, including one from the reader's construction, yields null and removes
            // the partial output.
            Verbose.debugE("H264ToMp4Remuxer remux failed: " + e.getMessage(), Verbose.LogTag.SCREEN_RECORDING);
            if (actualOutForMuxer.exists()) {
                actualOutForMuxer.delete(); // Defensive: prevent corrupt MP4 file from persisting on disk
            }
            return null;
        } finally {
            // Non-null here only when a failure happened between creating the muxer and the
            // release above.
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignore) {
                    // Release failures during cleanup are ignored
                }
            }
        }
    }
}
