/*
 * A 'dref' container box whose payload is a zero version/flags word and a child count, followed by
 * what CompositeBlock.writePayload emits.
 */
package app.session;

import org.jcodec.containers.mp4.boxes.DataRefBox;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

public final class DataReferenceBox extends CompositeBlock {

    public static final int FLAGS;

    static {
        FLAGS = 0;
        new DataRefBox.MyFactory();
    }

    public DataReferenceBox() {
        super(new NamedTimer("dref"));
    }

    @Override
    public void writePayload(@NonNull ByteBuffer buffer) {
        // Four zero bytes for the full-box version and flags.
        buffer.putInt(0);
        // The count must match the children the superclass writes next.
        buffer.putInt(this.children.size());
        super.writePayload(buffer);
    }

}
