/*
 * Immutable holder for a payload buffer with its timestamp and flag bits; the constructor takes
 * flags before the timestamp.
 */
package app.session;

import java.nio.ByteBuffer;

public final class BufferedChunk {
    public final long timestamp;
    public final int flags;
    public final ByteBuffer payload;

    public BufferedChunk(int flags, long timestamp, ByteBuffer payload) {
        this.timestamp = timestamp;
        this.flags = flags;
        this.payload = payload;
    }
}
