package app.session;

import org.jcodec.containers.mp4.boxes.SampleToChunkBox.SampleToChunkEntry;

import java.nio.ByteBuffer;

/**
 * The Sample-To-Chunk ("stsc") box. Each entry holds the first chunk, the number of samples
 * per chunk and the sample description index.
 */
public final class SampleToChunkBox extends FullBox2 {
    /**
     * Written in array order; each firstChunk is narrowed to 32 bits on output.
     */
    public final SampleToChunkEntry[] entries;
    public SampleToChunkBox(SampleToChunkEntry[] sampleToChunkEntries) {
        super(new NamedTimer("stsc"));
        this.entries = sampleToChunkEntries;
    }

    @Override
    public final void writePayload(ByteBuffer byteBuffer) {
        // Masking the flags to 24 bits leaves the top byte zero, which is written as version 0.
        byteBuffer.putInt(flags & 0xFFFFFF);
        // The entry count comes before the entries themselves.
        byteBuffer.putInt(entries.length);

        for (SampleToChunkEntry entry : entries) {
            byteBuffer.putInt((int)entry.getFirst());
            byteBuffer.putInt(entry.getCount());
            byteBuffer.putInt(entry.getEntry());
        }
    }
}
