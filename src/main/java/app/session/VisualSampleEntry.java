/*
 * Box storing a width and height, written out as flags followed by both dimensions in three 32-bit
 * integers.
 */
package app.session;

import java.nio.ByteBuffer;

public class VisualSampleEntry extends FullBox2 {
    public final float height;
    public final float width;

    public VisualSampleEntry(NamedTimer namedTimer, int width, int height) {
        super(namedTimer);
        this.width = width;
        this.height = height;
    }

    @Override
    public final void writePayload(ByteBuffer byteBuffer) {
        // Flags are masked to the low 24 bits, and each dimension is written as 16.16 fixed point:
        // width 1920 becomes 1920 * 65536 = 125829120.
        byteBuffer.putInt(this.flags & 16777215);
        byteBuffer.putInt((int) (this.width * 65536.0f));
        byteBuffer.putInt((int) (this.height * 65536.0f));
    }

    public VisualSampleEntry(int width, int height) {
        this(new NamedTimer("clef"), width, height);
    }
}
