package app.session;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

/**
 * Copies the Y, U and V planes of a frame into a larger frame, shifting each
 * sample left by two bits and replicating edge samples to fill the extra
 * columns and rows.
 */
public final class YuvScaler implements Transform {

    public YuvScaler(int unused) {}

    @Override
    public final void transform(Picture matrix3D, Picture output) {
        int[] srcY = matrix3D.getData()[0];
        int[] dstY = output.getData()[0];
        int srcYWidth = matrix3D.getWidth();
        int dstYWidth = output.getWidth();
        int dstHeight = output.getHeight();
        // The row count comes from the plane length and needs a whole number of rows. For example,
        // 1280 samples at width 32 gives 40 rows.
        int srcYHeight = srcY.length / srcYWidth;

        int dstIdx = 0;
        int srcIdx = 0;
        for (int srcRow = 0; srcRow < srcYHeight; srcRow++) {
            for (int col = 0; col < srcYWidth; col++) {
                // Samples are read as unsigned bytes and shifted into a 10-bit range. For example,
                // 255 becomes 1020.
                dstY[dstIdx++] = (srcY[srcIdx++] & 0xFF) << 2;
            }
            for (int col = srcYWidth; col < dstYWidth; col++) {
                dstY[dstIdx++] = dstY[srcRow * dstYWidth + srcYWidth - 1];
            }
        }

        // Start of the last source row in the destination. Extra rows copy it, e.g. (40 - 1) × 48
        // = 1872.
        int srcLast = (srcYHeight - 1) * dstYWidth;
        for (int outRow = srcYHeight; outRow < dstHeight; outRow++) {
            for (int col = 0; col < dstYWidth; col++) {
                dstY[dstIdx++] = dstY[srcLast + col];
            }
        }

        // Each chroma plane is written twice, at start rows 0 and 1, so every source row fills two
        // interleaved destination rows.
        scalePlane(0, matrix3D.getWidth() >> 1, output.getWidth() >> 1,
                matrix3D.getHeight() >> 1, output.getHeight(), matrix3D.getData()[1], output.getData()[1]);
        scalePlane(1, matrix3D.getWidth() >> 1, output.getWidth() >> 1,
                matrix3D.getHeight() >> 1, output.getHeight(), matrix3D.getData()[1], output.getData()[1]);
        scalePlane(0, matrix3D.getWidth() >> 1, output.getWidth() >> 1,
                matrix3D.getHeight() >> 1, output.getHeight(), matrix3D.getData()[2], output.getData()[2]);
        scalePlane(1, matrix3D.getWidth() >> 1, output.getWidth() >> 1,
                matrix3D.getHeight() >> 1, output.getHeight(), matrix3D.getData()[2], output.getData()[2]);
    }

    /**
     * Copies a single chroma plane into every other row of the target,
     * replicating samples to fill the target grid.
     *
     * @param startOffset first destination row
     * @param srcWidth    source row width
     * @param dstWidth    target row width
     * @param srcHeight   rows in source plane
     * @param dstHeight   rows in target plane
     * @param src         source samples
     * @param dst         destination buffer
     */
    public static final void scalePlane(int startOffset, int srcWidth, int dstWidth,
                                        int srcHeight, int dstHeight,
                                        int[] src, int[] dst) {
        // startOffset selects whether the even or the odd destination rows are written.
        int dstIdx = startOffset * dstWidth;
        int srcIdx = 0;
        for (int row = 0; row < srcHeight; row++) {
            for (int col = 0; col < srcWidth; col++) {
                dst[dstIdx++] = (src[srcIdx++] & 0xFF) << 2;
            }
            int colBase = dstIdx - 1;
            for (int col = srcWidth; col < dstWidth; col++) {
                dst[dstIdx++] = dst[colBase];
            }
            // Skips one destination row, which the call with the other startOffset fills.
            dstIdx += dstWidth;
        }

        // After the loop, dstIdx is two rows past the start of the last written row.
        int lastRowStart = dstIdx - (dstWidth * 2);
        // Counts destination rows in steps of two. With srcHeight 20 and dstHeight 48, rows 40,
        // 42, 44 and 46 are padded.
        for (int row = srcHeight * 2; row < dstHeight; row += 2) {
            for (int col = 0; col < dstWidth; col++) {
                dst[dstIdx++] = dst[lastRowStart + col];
            }
            dstIdx += dstWidth;
        }
    }
}
