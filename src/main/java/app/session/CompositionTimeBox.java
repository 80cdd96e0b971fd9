package app.session;

import java.nio.ByteBuffer;

/**
 * Composition time to sample box ('ctts').
 */
public final class CompositionTimeBox extends FullBox2 {

    public final Budget[] entries;

    public CompositionTimeBox(Budget[] entries) {
        super(new NamedTimer("ctts"));
        this.entries = entries;
    }

    /**
     * Masking keeps only the 24 flag bits, so the version byte is always 0. The payload is 8 + 8 ×
     * entries bytes.
     */
    @Override
    public final void writePayload(ByteBuffer buffer) {
        // Version and flags word, then the entry count and the entries.
        buffer.putInt(flags & 0xFFFFFF);

        buffer.putInt(entries.length);
        for (int i = 0; i < entries.length; i++) {
            buffer.putInt(entries[i].limit);
            buffer.putInt(entries[i].count);
        }
    }
}
