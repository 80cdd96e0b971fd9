/*
 * Box that holds a ByteBuffer and writes it out through ByteBufferUtil.copyRemaining. In
 * writePayload, buffer is the argument and this.buffer is the field.
 */
package app.session;

import java.nio.ByteBuffer;

public final class ByteBufferWriter extends Box {

    public final ByteBuffer buffer;

    public ByteBufferWriter(NamedTimer namedTimer, ByteBuffer buffer) {
        super(namedTimer);
        this.buffer = buffer;
    }

    @Override
    public final void writePayload(ByteBuffer buffer) {
        ByteBufferUtil.copyRemaining(buffer, this.buffer);
    }
}
