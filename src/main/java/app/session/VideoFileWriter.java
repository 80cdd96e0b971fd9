/*
 * Opens an output file for random-access writing, creates any missing parent folders and truncates
 * earlier content. It keeps the frame size and rate alongside the file. close is synchronized and
 * drops the buffer before closing the file.
 */
package app.session;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public final class VideoFileWriter implements Closeable {
    /**
     * US-ASCII gives one byte per character: six for the header mark and five for the end mark.
     */
    public static final byte[] HEADER_MAGIC = "UXH264".getBytes(StandardCharsets.US_ASCII);
    public static final byte[] END_MARKER = "UXEND".getBytes(StandardCharsets.US_ASCII);

    public final int frameRate;
    public final int height;
    public final int width;

    public byte[] buffer;
    public boolean closed;
    public boolean headerWritten;
    public final RandomAccessFile output;
    public int sampleCount;
    public long bytesWritten;

    public VideoFileWriter(
        File outputFile,
        int width,
        int height,
        int frameRate
    ) throws IOException {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        
        File parent = outputFile.getParentFile();
        // Parent folders are created first because RandomAccessFile does not create them and
        // throws when they are absent.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        
        output = new RandomAccessFile(outputFile, "rw");
        output.setLength(0);
    }
    
    @Override
    public synchronized void close() throws IOException {
        this.buffer = null;
        if (!closed) {
            output.close();
        }
    }
    
}
