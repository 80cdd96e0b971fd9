/*
 * Closeable sink for encoded video. It declares setting a MediaFormat, writing timed samples with
 * flags and finishing, each of which may throw IOException.
 */
package app.session;

import android.media.MediaFormat;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public interface VideoSink extends Closeable {
    File getFile();

    void setFormat(MediaFormat videoFormat) throws IOException;

    void writeSampleData(int flags, long presentationTimeUs, ByteBuffer buffer) throws IOException;

    void finish() throws IOException;
}
