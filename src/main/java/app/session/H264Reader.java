package app.session;

import com.uxcam.screenaction.log.Verbose;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * H264 raw video file reader.
 * Reads H264 file format with header, samples, and trailer
 */
public final class H264Reader implements Closeable {

    public final RandomAccessFile file;
    /**
     * Where samples end: the trailer start when a valid trailer was found, otherwise the file
     * length.
     */
    public final long endOffset;

    /**
     * H264 file format header information
     */
    public final H264Header header;

    /**
     * Create H264Reader from input file
     * 
     * @param fileIn File to read (must be readable)
     */
    public H264Reader(File fileIn) throws IOException{
        if (fileIn == null) {
            throw new IllegalArgumentException("Input file cannot be null");
        }
        

        // Open file in read mode
        RandomAccessFile raf = new RandomAccessFile(fileIn, "r");
        try {
            // Read header
            H264Header readHeader = readHeader(raf);
            // Samples begin right after the header; this offset must be captured before
            // readTrailer moves the file pointer.
            long startOffset = raf.getFilePointer();

            // File length and trailer detection
            long fileLen = raf.length();
            TimedFlag trailerInfo = readTrailer(raf, fileLen, startOffset);

            this.file = raf;
            this.header = readHeader;
            // readTrailer returns the trailer position in its durationMillis field, not a
            // duration.
            this.endOffset = trailerInfo.active ? trailerInfo.durationMillis : fileLen;

            // Position to start of samples
            this.file.seek(startOffset);
        } catch (Throwable error) {
            try {
                raf.close();
            } catch (IOException closeEx) {
                Verbose.debugW(
                    "Failed to close H264 reader after init error: " + closeEx.getMessage(),
                    Verbose.LogTag.SCREEN_RECORDING
                );
            }
            // The original error is rethrown; a failure to close is only logged so it cannot
            // replace it.
            throw error;
        }
    }

    /**
     * Close the reader
     */
    @Override
    public final void close() throws IOException {
        file.close();
    }

    /**
     * Read next h264 sample from file
     * 
     * @return BufferedChunk with sample data, or null if end of file reached
     */
    public final BufferedChunk readNextSample() throws IOException {
        // Sample layout: 8-byte timestamp, 4-byte buffer flags, 4-byte size, then the payload.
        // Null means no more samples; after a rejected size the pointer has already moved past the
        // 16 header bytes.
        long currentPos = file.getFilePointer();
        if (currentPos >= endOffset) {
            return null;
        }

        // Need at least 16 bytes to read timestamp, flags, and size
        if (endOffset - currentPos < 16) {
            return null;
        }

        try {
            // Read timestamp (8 bytes, big endian)
            long timestamp = file.readLong();
            
            // Read flags (4 bytes, big endian)
            int flags = file.readInt();
            
            // Read size (4 bytes, big endian)
            int size = file.readInt();

            // Validate size - prevent huge allocations
            if (size <= 0 || size > 16777216) {
                return null;
            }

            // Check if enough bytes remaining for the data
            if (file.getFilePointer() + size > endOffset) {
                // Keeps a payload from running into the trailer.
                return null;
            }

            // Read data
            byte[] data = new byte[size];
            file.readFully(data);

            // Create ByteBuffer from data
            ByteBuffer payload = ByteBuffer.wrap(data);

            return new BufferedChunk(flags, timestamp, payload);
        } catch (EOFException e) {
            return null;
        }
    }

    /**
     * Detect trailer and return end offset
     */
    public static TimedFlag readTrailer(RandomAccessFile file, long fileLen, long startOffset) throws IOException {
        // Trailer at the very end of the file: int frame count, long duration, then the MAGIC_END
        // bytes, 17 bytes in all.
        TimedFlag result = new TimedFlag();
        byte[] header16 = MAGIC_START;
        final int trailerBytes = 4 + 8 + MAGIC_END.length; // frameCount + duration + magic

        long minRequired = startOffset + trailerBytes;
        // A file too short for header plus trailer is treated as having none.
        if (fileLen < minRequired) {
            return result;
        }

        long trailerPos = fileLen - trailerBytes;
        file.seek(trailerPos);

        int frameCount = file.readInt();
        long duration = file.readLong();

        byte[] endMagic = new byte[MAGIC_END.length];
        file.readFully(endMagic);
        
        boolean matches = true;
        for (int i = 0; i < MAGIC_END.length; i++) {
            if (endMagic[i] != MAGIC_END[i]) {
                matches = false;
                break;
            }
        }

        // Wrong magic or a negative count or duration means no trailer, so endOffset becomes the
        // file length.
        if (matches && frameCount >= 0 && duration >= 0) {
            // Additional sanity checks: avoid misdetecting trailer on truncated files
            if (frameCount == 0 && duration > 0) {
                return result;
            }
            long MAX_REASONABLE_DURATION = 2592000000000L;
            if (duration > MAX_REASONABLE_DURATION) {
                return result;
            }
            // Check frameCount upper bound (approximate: min 16 bytes per frame header, but payload can be large)
            long dataBytes = Math.max(0, fileLen - startOffset);
            long MIN_HEADER_BYTES_PER_FRAME = 16;
            // Each frame needs at least 16 header bytes; e.g. 1600 bytes after the header allow at
            // most 100 frames. That span includes the trailer itself.
            if ((long) frameCount > dataBytes / MIN_HEADER_BYTES_PER_FRAME) {
                return result;
            }
            
            result.active = true;
            result.durationMillis = trailerPos;
        }
        
        return result;
    }

    /**
     * Read H264 file header
     */
    public static H264Header readHeader(RandomAccessFile file) throws IOException {
        // Read and validate magic bytes
        byte[] magicBytes = new byte[MAGIC_START.length];
        file.readFully(magicBytes);
        
        boolean magicValid = true;
        for (int i = 0; i < MAGIC_START.length; i++) {
            if (magicBytes[i] != MAGIC_START[i]) {
                magicValid = false;
                break;
            }
        }
        
        if (!magicValid) {
            throw new IOException("Invalid H264 header magic");
        }

        // Read version (2 bytes, big endian)
        short version = file.readShort();

        if (version != 1) {
            throw new IOException("Unsupported H264 header version: " + version);
        }

        // Read width (4 bytes, big endian)
        int width = file.readInt();

        // Read height (4 bytes, big endian)
        int height = file.readInt();

        // Read frame rate (4 bytes, big endian)
        int frameRate = file.readInt();

        // Read reserved (4 bytes, big endian) - not used
        file.readInt();

        // Read csd0 length (4 bytes, big endian)
        int csd0Len = file.readInt();
        if (csd0Len < 0 || csd0Len > 65536) { // sanity check
            throw new IOException("Invalid csd0 length: " + csd0Len);
        }

        // Read csd0 data
        byte[] csd0 = new byte[csd0Len];
        // A zero length leaves an empty array and reads nothing.
        if (csd0Len > 0) {
            file.readFully(csd0);
        }

        // Read csd1 length (4 bytes, big endian)
        int csd1Len = file.readInt();
        if (csd1Len < 0 || csd1Len > 65536) { // sanity check
            throw new IOException("Invalid csd1 length: " + csd1Len);
        }

        // Read csd1 data
        byte[] csd1 = new byte[csd1Len];
        if (csd1Len > 0) {
            file.readFully(csd1);
        }

        return new H264Header(width, height, frameRate, csd0, csd1);
    }

    // File start and end markers
    public static final byte[] MAGIC_START = "UXH264".getBytes(StandardCharsets.US_ASCII);
    public static final byte[] MAGIC_END = "UXEND".getBytes(StandardCharsets.US_ASCII);
}
