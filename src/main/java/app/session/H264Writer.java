/*
 * Writes encoded video samples to a file in a simple custom container. setFormat writes a header
 * once, holding codec config taken from the format's csd-0 and csd-1 buffers. writeSampleData
 * appends length-prefixed samples only after that header exists, and finish appends a trailer,
 * syncs and closes. All three lock on the shared VideoFileWriter and change its flags and counters
 * directly. Calls must go setFormat, then samples, then finish; samples that arrive before the
 * header are logged and dropped.
 */
package app.session;

import android.media.MediaFormat;

import app.orientation.ErrorFormatter;

import com.uxcam.screenaction.log.Verbose;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class H264Writer implements VideoSink {
    public final File file;
    public final VideoFileWriter muxer;
    /**
     * Set by finish, so later finish calls return at once and close skips closing the writer.
     */
    public boolean finished = false;

    public H264Writer(File file, int width, int height, int frameRate) throws IOException {
        this.file = file;
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        this.muxer = new VideoFileWriter(file, width, height, frameRate);
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public void finish() throws IOException {
        if (finished) return;
        VideoFileWriter writer = this.muxer;
        synchronized (writer) {
            // The closed flag stops finish from writing a second trailer or closing twice if the
            // writer is already closed.
            if (!writer.closed) {
                // A trailer is written only after a header, so a file that never received a format
                // ends without one.
                if (writer.headerWritten) {
                    // trailer: sample count, last timestamp, end marker
                    writer.output.writeInt(writer.sampleCount);
                    writer.output.writeLong(writer.bytesWritten);
                    writer.output.write(VideoFileWriter.END_MARKER);
                }
                writer.closed = true;
                writer.buffer = null;
                // Syncs the file descriptor before closing, so the trailer has reached storage
                // when finish returns.
                writer.output.getFD().sync();
                writer.output.close();
            }
        }
        finished = true;
    }

    @Override
    public void close() {
        // Once finish has run, close does nothing; otherwise any failure while closing is logged,
        // not thrown.
        if (!finished) {
            try {
                muxer.close();
            } catch (Exception e) {
                Verbose.debugW(ErrorFormatter.format(e, new StringBuilder("Failed to close H264 writer: ")), Verbose.LogTag.SCREEN_RECORDING);
            }
        }
    }

    @Override
    public void writeSampleData(int flags, long presentationTimeUs, ByteBuffer byteBuffer) throws IOException {
        VideoFileWriter writer = this.muxer;
        synchronized (writer) {
            if (writer.headerWritten) {
                // Empty buffers are skipped without counting a sample.
                if (!byteBuffer.hasRemaining()) {
                    return;
                }
                int remaining = byteBuffer.remaining();
                byte[] sampleBuffer = writer.buffer;
                // The scratch buffer is reused across samples and replaced only when too small.
                // For 100000 bytes, highestOneBit(99999) is 65536, doubled to 131072. For 1000
                // bytes, the doubled size of 1024 is raised to the 65536 minimum.
                if (sampleBuffer == null || sampleBuffer.length < remaining) {
                    // grow to the next power of two, at least 64 KiB
                    writer.buffer = new byte[Math.max(65536, Integer.highestOneBit(remaining - 1) << 1)];
                }
                // slice() lets the copy read from the current position without moving the caller's
                // buffer position.
                byteBuffer.slice().get(writer.buffer, 0, remaining);
                // Each sample record is the timestamp (8 bytes), flags (4), length (4), then the
                // payload.
                writer.output.writeLong(presentationTimeUs);
                writer.output.writeInt(flags);
                writer.output.writeInt(remaining);
                writer.output.write(writer.buffer, 0, remaining);
                writer.sampleCount++;
                // bytesWritten holds the latest presentation time, which finish writes into the
                // trailer.
                writer.bytesWritten = presentationTimeUs;
                return;
            }
            Verbose.debugW("H264 header not written yet, skipping sample", Verbose.LogTag.SCREEN_RECORDING);
        }
    }

    @Override
    public void setFormat(MediaFormat mediaFormat) throws IOException {
        ByteBuffer csd0 = mediaFormat.getByteBuffer("csd-0");
        ByteBuffer csd1 = mediaFormat.getByteBuffer("csd-1");
        // Missing codec config buffers are written as zero-length fields, so the header layout
        // stays fixed.
        byte[] sps = csd0 != null ? bytes(csd0) : new byte[0];
        byte[] pps = csd1 != null ? bytes(csd1) : new byte[0];
        VideoFileWriter writer = this.muxer;
        synchronized (writer) {
            // The header is written only once; later format changes are ignored.
            if (!writer.headerWritten) {
                // header: magic, version, width, height, frame rate, timescale, SPS, PPS
                writer.output.write(VideoFileWriter.HEADER_MAGIC);
                writer.output.writeShort(1);
                writer.output.writeInt(writer.width);
                writer.output.writeInt(writer.height);
                writer.output.writeInt(writer.frameRate);
                // 1000000 matches the microsecond unit of the presentation times passed to
                // writeSampleData.
                writer.output.writeInt(1000000);
                writer.output.writeInt(sps.length);
                writer.output.write(sps);
                writer.output.writeInt(pps.length);
                writer.output.write(pps);
                writer.headerWritten = true;
            }
        }
    }

    private byte[] bytes(ByteBuffer byteBuffer) {
        // Reads from a duplicate so the format's buffer keeps its position and can be read again.
        ByteBuffer dup = byteBuffer.duplicate();
        byte[] bytes = new byte[dup.remaining()];
        dup.get(bytes);
        return bytes;
    }
}
