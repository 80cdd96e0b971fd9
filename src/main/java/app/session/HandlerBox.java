/*
 * Writes the payload of an 'hdlr' full box: a version-and-flags word, the handler type and
 * component name as ASCII, a fixed "appl" tag, two zero ints, and finally the ASCII bytes of an
 * empty string.
 */
package app.session;

import org.jcodec.common.JCodecUtil;

import java.nio.ByteBuffer;

public final class HandlerBox extends FullBox2 {
    public final String handlerType;
    public final String componentName;

    public HandlerBox(String handlerType, String componentName) {
        super(new NamedTimer("hdlr"));
        this.handlerType = handlerType;
        this.componentName = componentName;
    }

    @Override
    public void writePayload(ByteBuffer byteBuffer) {
        // Masking with 16777215, which is 2^24 − 1, keeps only the low 24 bits of flags, so the
        // top byte of this word is always zero.
        byteBuffer.putInt(this.flags & 16777215);
        byteBuffer.put(JCodecUtil.asciiString(this.handlerType));
        byteBuffer.put(JCodecUtil.asciiString(this.componentName));
        byteBuffer.put(JCodecUtil.asciiString("appl"));
        byteBuffer.putInt(0);
        byteBuffer.putInt(0);
        byteBuffer.put(JCodecUtil.asciiString(""));
    }
}
