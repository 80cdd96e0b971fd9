/*
 * A box base with version fixed at 1; writeFields always runs CompositeBlock's own writePayload,
 * even when a subclass overrides it.
 */
package app.session;

import java.nio.ByteBuffer;

public abstract class FullBox extends CompositeBlock {

    public final short version;

    public FullBox(NamedTimer type) {
        super(type);
        this.version = (short) 1;
    }

    public final void writeFields(ByteBuffer buf) {
        super.writePayload(buf);
    }
}
