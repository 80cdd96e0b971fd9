/*
 * Writes the payload of an MP4 "smhd" box: the 24-bit flags word, then two zero 16-bit fields.
 */
package app.session;

import java.nio.ByteBuffer;

public final class SoundMediaHeaderBox extends FullBox2 {
    public SoundMediaHeaderBox() {
        super(new NamedTimer("smhd"));
    }

    @Override
    public final void writePayload(ByteBuffer payload) {
        payload.putInt(this.flags & 0xFFFFFF);
        payload.putShort((short) 0);
        payload.putShort((short) 0);
    }
}
