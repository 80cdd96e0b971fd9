/*
 * Copies as many bytes as fit from src into dst; dst advances but src keeps its position.
 */
package app.session;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

public abstract class ByteBufferUtil {

    public static void copyRemaining(@NonNull ByteBuffer dst, @NonNull ByteBuffer src) {
        if (src.hasArray()) {
            final byte[] array = src.array();
            final int arrayOffset = src.arrayOffset();
            // Reads straight from the backing array, starting at src's position plus the array
            // offset.
            dst.put(array, src.position() + arrayOffset, Math.min(dst.remaining(), src.remaining()));
        }
        else {
            final int capacity = dst.remaining();
            final int available = src.remaining();
            // Example: 10 bytes available with 4 free in dst copies 4.
            byte[] capacityBuffer = new byte[Math.min(available, capacity)];
            src.duplicate().get(capacityBuffer);
            dst.put(capacityBuffer);
        }
    }
}
