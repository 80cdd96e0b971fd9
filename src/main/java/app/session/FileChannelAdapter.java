/*
 * Adapts a FileChannel to the ByteChannel interfaces. Each method forwards straight to the wrapped
 * channel, so the read and write position, the open state and closing are all shared with it.
 */
package app.session;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.Channel;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public final class FileChannelAdapter implements ByteChannel, Channel, Closeable,
        ReadableByteChannel, WritableByteChannel {
    /**
     * Public, so callers can reach the wrapped channel directly; closing either one closes both.
     */
    public final FileChannel channel;

    public FileChannelAdapter(FileChannel fileChannel) {
        this.channel = fileChannel;
    }

    @Override
    public void close() throws IOException {
        channel.close();
    }

    @Override
    public boolean isOpen() {
        return channel.isOpen();
    }

    @Override
    public int read(ByteBuffer dst) throws IOException {
        // Returns the byte count, or -1 at end of file, as FileChannel does.
        return channel.read(dst);
    }

    @Override
    public int write(ByteBuffer src) throws IOException {
        return channel.write(src);
    }
}
