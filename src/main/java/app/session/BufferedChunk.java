package app.session;

import java.nio.ByteBuffer;

public final class BufferedChunk {
    public final long timestamp;
    public final int sequence;
    public final ByteBuffer payload;

    public BufferedChunk(int order, long timestamp, ByteBuffer payload) {
        this.timestamp = timestamp;
        this.sequence = order;
        this.payload = payload;
    }
}
