/*
 * Writes an MP4 "stsz" box payload that lists one size per sample.
 */
package app.session;

import java.nio.ByteBuffer;

public final class SampleSizeBox extends FullBox2 {
    public final int[] sampleSizes;

    public SampleSizeBox(int[] sampleSizes) {
        super(new NamedTimer("stsz"));
        this.sampleSizes = sampleSizes;
    }

    @Override
    public final void writePayload(ByteBuffer payload) {
        // Flags are masked to 24 bits; the zero that follows means no shared size, so every sample
        // size is listed after the count.
        payload.putInt(this.flags & 0xFFFFFF);
        payload.putInt(0);
        payload.putInt(sampleSizes.length);
        for (int size : sampleSizes) {
            payload.putInt((int) size);
        }
    }
}
