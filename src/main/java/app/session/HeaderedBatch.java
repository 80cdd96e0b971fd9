/*
 * Composite block whose payload starts with a format version and a child count, followed by the
 * children written by the parent class.
 */
package app.session;

import java.nio.ByteBuffer;

public final class HeaderedBatch extends CompositeBlock {
    public static final int FORMAT_VERSION;

    static {
        FORMAT_VERSION = 0;
    }

    public HeaderedBatch(FullBox... blocks) {
        super(new NamedTimer(""));
        for (FullBox block : blocks) {
            this.children.add(block);
        }
    }

    @Override
    public final void writePayload(ByteBuffer destination) {
        // The header is two ints, version 0 and then the number of children, written before the
        // parent writes the child payloads.
        destination.putInt(FORMAT_VERSION);
        destination.putInt(this.children.size());
        super.writePayload(destination);
    }
}
