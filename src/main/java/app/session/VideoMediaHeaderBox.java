package app.session;

import java.nio.ByteBuffer;

/**
 * Video Media Header Box ('vmhd').
 */
public final class VideoMediaHeaderBox extends FullBox2 {
    public VideoMediaHeaderBox() {
        super(new NamedTimer("vmhd"));
    }

    /**
     * Writes 12 bytes: 4 for version and flags, 2 for graphics mode and 6 for opcolor. Masking
     * with 0x00FFFFFF keeps the version byte at 0.
     */
    @Override
    public void writePayload(ByteBuffer buffer) {
        buffer.putInt(flags & 0x00FFFFFF); // version (1 byte) + flags (3 bytes)
        buffer.putShort((short) 0); // graphicsmode
        buffer.putShort((short) 0); // opcolor[0]
        buffer.putShort((short) 0); // opcolor[1]
        buffer.putShort((short) 0); // opcolor[2]
    }
}
