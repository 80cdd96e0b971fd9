package app.session;

import org.jcodec.common.JCodecUtil;

import java.nio.ByteBuffer;

/**
 * tcmi box - text settings, two RGB colour triples and the font name
 */
public final class TextColorBox extends FullBox2 {
    public final short[] foregroundColor;
    public final short[] backgroundColor;

    /**
     * Each colour array needs at least three elements, read as R, G, B.
     */
    public TextColorBox(short[] foregroundColor, short[] backgroundColor) {
        super(new NamedTimer("tcmi"));
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public final void writePayload(ByteBuffer buffer) {
        // The version byte is 0 and the flags are masked to 24 bits, followed by four fixed 16-bit
        // fields.
        buffer.putInt(this.flags & 0xffffff);
        buffer.putShort((short) 0);
        buffer.putShort((short) 0);
        buffer.putShort((short) 12);
        buffer.putShort((short) 0);
        buffer.putShort(this.foregroundColor[0]); // foreground R
        buffer.putShort(this.foregroundColor[1]); // foreground G
        buffer.putShort(this.foregroundColor[2]); // foreground B
        buffer.putShort(this.backgroundColor[0]); // background R
        buffer.putShort(this.backgroundColor[1]); // background G
        buffer.putShort(this.backgroundColor[2]); // background B
        // 13 is the character count of "Lucida Grande". The length and the name must change
        // together.
        buffer.put((byte) 13); // font name length
        buffer.put(JCodecUtil.asciiString("Lucida Grande"));
    }
}
