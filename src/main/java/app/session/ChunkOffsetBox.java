package app.session;

import java.nio.ByteBuffer;

/**
 * ISO 14496-12 Chunk Offset Box (co64).
 * Stores 64-bit file offsets of sample chunks.
 */
public final class ChunkOffsetBox extends FullBox2 {

    public final long[] offsets;

    /**
     * The array is stored as given, so later changes to it show up in the written payload.
     */
    public ChunkOffsetBox(long[] offsets) {
        super(new NamedTimer("co64", 0));
        this.offsets = offsets;
    }

    @Override
    public void writePayload(ByteBuffer buf) {
        // Masking to 24 bits keeps the top byte 0, so the version is always 0.
        buf.putInt(flags & 0xFFFFFF); // version(8) + flags(24)
        // The payload is a 4-byte count followed by 8 bytes per offset. For example, 3 offsets
        // take 4 + 4 + 24 = 32 bytes.
        buf.putInt(offsets.length);
        for (long offset : offsets) {
            buf.putLong(offset);
        }
    }
}
