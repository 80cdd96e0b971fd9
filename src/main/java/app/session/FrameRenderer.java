package app.session;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws a frame onto an encoder's input canvas: the frame's bitmap scaled to the video size, or
 * black for a frame without one (the black frames of a pause).
 */
public final class FrameRenderer {
    private static final Paint PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);

    private FrameRenderer() {}

    public static void draw(FramePacket packet, Canvas canvas, int width, int height) {
        canvas.drawColor(Color.BLACK);
        Bitmap bitmap = packet.bitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), PAINT);
        }
    }
}
