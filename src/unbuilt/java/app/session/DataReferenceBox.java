package app.session;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * The 'dref' container box. Its payload is written ahead of its child boxes.
 */
public final class DataReferenceBox extends CompositeBlock {

    public static final int FLAGS;

    static {
        FLAGS = 0;
        new DataReferenceBoxFactory();
    }

    public DataReferenceBox() {
        super(new BoxType("dref"));
    }

    @Override
    public void writePayload(@NonNull ByteBuffer buffer) {
        // Writes a zero word, then the child count, then each child box.
        buffer.putInt(0);
        buffer.putInt(this.children.size());
        super.writePayload(buffer);
    }

}
