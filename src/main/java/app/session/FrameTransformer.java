package app.session;

import android.content.res.Configuration;
import kotlin.jvm.internal.Intrinsics;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.occlusion.BitmapPool;

/**
 * Transforms captured frames before encoding.
 *
 * Steps:
 * 1. Rotate the bitmap for landscape orientation
 * 2. Scale to the configured width x height
 * 3. Return the source bitmap to its pool when it was replaced
 *
 * If bitmap is null, the packet is returned as-is.
 */
public final class FrameTransformer {

    public final FramePipelineConfig config;

    /**
     * telemetry must be non-null but is not kept.
     */
    public FrameTransformer(FramePipelineConfig config, EncodingTelemetry telemetry) {
        if (config == null) throw new NullPointerException("config");
        if (telemetry == null) throw new NullPointerException("telemetry");
        this.config = config;
    }



    /**
     * Transform a FramePacket:
     * - Rotates bitmap for landscape orientation
     * - Scales to target encoder dimensions
     * - Recycles source bitmap back to pool
     */
    public final FramePacket transformFrame(FramePacket packet) {
        Intrinsics.checkNotNullParameter(packet, "frame");
        Bitmap bitmap = packet.bitmap;
        if (bitmap == null) {
            return packet;
        }

        Bitmap current = bitmap;

        // Step 1: Rotate if landscape
        if (packet.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int h = current.getHeight();
            int w = current.getWidth();
            Bitmap.Config cfg = current.getConfig();
            Bitmap rotated = Bitmap.createBitmap(h, w, cfg != null ? cfg : Bitmap.Config.ARGB_8888);
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setRotate(90f);
            matrix.postTranslate((float) h, 0f);
            try {
                Canvas canvas = new Canvas(rotated);
                canvas.drawBitmap(current, matrix, null);
                current = rotated;
            } catch (Exception e) {
                // If drawing fails, the rotated bitmap is freed and the unrotated one goes on to
                // scaling.
                rotated.recycle();
            }
        }

        // Step 2: Scale to configured dimensions (only if dimensions differ)
        int targetW = config.width;
        int targetH = config.height;
        Bitmap scaled = current;
        // Scaling runs only when the size differs. On OutOfMemoryError the unscaled bitmap is
        // kept.
        if (current.getWidth() != targetW || current.getHeight() != targetH) {
            try {
                scaled = Bitmap.createScaledBitmap(current, targetW, targetH, true);
            } catch (OutOfMemoryError e) {
                scaled = current;
            }
        }

        // Recycle intermediate (if different from both source and output)
        if (current != bitmap && current != scaled && !current.isRecycled()) {
            current.recycle();
        }

        // Recycle original source bitmap back to pool
        Bitmap originalBitmap = packet.bitmap;
        // The source goes back to its pool only when the output is a different bitmap. Otherwise
        // the returned packet still uses it.
        if (scaled != originalBitmap) {
            if (originalBitmap != null) {
                BitmapPool.release(originalBitmap, packet.returnToPool);
            }
            // The two return paths pass different values to withBitmap.
            return FramePacket.withBitmap(packet, scaled, 48637);
        }
        
        // Copy the packet with its unchanged bitmap
        return FramePacket.withBitmap(packet, scaled, 65021);
    }
}
