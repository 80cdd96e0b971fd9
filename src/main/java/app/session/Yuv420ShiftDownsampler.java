/*
 * Produces a YUV 4:2:0 picture from a packed RGB source whose plane 0 holds three ints per pixel:
 * each pixel gets its own Y value, while each 2x2 block shares one U and one V. The transform
 * loops over block rows and columns and writes the four pixels through writeYuvPixel, which stores
 * luma and sums chroma into the block's slot. It then scales those sums down by the shift field.
 */
package app.session;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

public final class Yuv420ShiftDownsampler implements Transform {
    /**
     * Set only by the constructor; a smaller value would leave bright chroma above 255, since a
     * full sum of 1020 >> 1 is 510.
     */
    public final int shift;

    public Yuv420ShiftDownsampler() {
        this.shift = 2; // shift=2 divides by 4 for 2x2 area averaging
    }

    /**
     * Integer BT.601 conversion with coefficients scaled by 256 and rounded by +128 before >>8:
     * pure red (255,0,0) gives Y=((66*255+128)>>8)+16=82, U=((-38*255+128)>>8)+128=90 and
     * V=((112*255+128)>>8)+128=240.
     */
    public static void writeYuvPixel(
            int r,
            int g,
            int b,
            int[] dstY,
            int dstYIndex,
            int[] dstU,
            int dstUIndex,
            int[] dstV,
            int dstVIndex) {

        int u1 = (((-38 * r) - (74 * g) + (112 * b)) + 128) >> 8;
        int v1 = (((112 * r) - (94 * g) - (18 * b)) + 128) >> 8;
        int yTmp = ((((66 * r) + (129 * g) + (25 * b)) + 128) >> 8) + 16;

        int y1 = yTmp < 0 ? 0 : (yTmp > 255 ? 255 : yTmp);
        dstY[dstYIndex] = y1;

        int uPos = u1 + 128;

        u1 = uPos < 0 ? 0 : (uPos > 255 ? 255 : uPos);
        // Added rather than stored, so the slot must start at zero; it then holds the running
        // total for the block.
        dstU[dstUIndex] += u1;

        int vPos = v1 + 128;

        v1 = vPos < 0 ? 0 : (vPos > 255 ? 255 : vPos);
        dstV[dstVIndex] += v1;
    }

    @Override
    public void transform(Picture src, Picture dst) {
        int[] srcRgb = src.getData()[0];
        int[][] dstYuv = dst.getData();

        int srcIndex = 0;
        int srcStride = src.getWidth() * 3;

        int dstYIndex = 0;
        int dstUVIndex = 0;

        int dstYStride = dst.getWidth();

        // Block counts come from halving: a 4x3 source gives 2 block columns and 1 block row, so
        // its last row is never read.
        for (int y = 0; y < (src.getHeight() >> 1); ++y) {
            for (int x = 0; x < (src.getWidth() >> 1); ++x) {

                // Initialize U and V accumulators to 0
                dstYuv[1][dstUVIndex] = 0;
                dstYuv[2][dstUVIndex] = 0;

                // Write YUV for pixel at (0,0) of 2x2 block
                writeYuvPixel(
                        srcRgb[srcIndex],
                        srcRgb[srcIndex + 1],
                        srcRgb[srcIndex + 2],
                        dstYuv[0],
                        dstYIndex,
                        dstYuv[1],
                        dstUVIndex,
                        dstYuv[2],
                        dstUVIndex);

                dstYuv[0][dstYIndex] = dstYuv[0][dstYIndex];

                // Write YUV for pixel at (0,1) of 2x2 block
                int nextRow = srcIndex + srcStride;
                writeYuvPixel(
                        srcRgb[nextRow],
                        srcRgb[nextRow + 1],
                        srcRgb[nextRow + 2],
                        dstYuv[0],
                        dstYIndex + dstYStride,
                        dstYuv[1],
                        dstUVIndex,
                        dstYuv[2],
                        dstUVIndex);

                dstYuv[0][dstYIndex + dstYStride] = dstYuv[0][dstYIndex + dstYStride];

                // Write YUV for pixel at (1,0) of 2x2 block
                writeYuvPixel(
                        srcRgb[srcIndex + 3],
                        srcRgb[srcIndex + 4],
                        srcRgb[srcIndex + 5],
                        dstYuv[0],
                        dstYIndex + 1,
                        dstYuv[1],
                        dstUVIndex,
                        dstYuv[2],
                        dstUVIndex);

                dstYuv[0][dstYIndex + 1] = dstYuv[0][dstYIndex + 1];

                // Write YUV for pixel at (1,1) of 2x2 block
                writeYuvPixel(
                        srcRgb[nextRow + 3],
                        srcRgb[nextRow + 4],
                        srcRgb[nextRow + 5],
                        dstYuv[0],
                        dstYIndex + 1 + dstYStride,
                        dstYuv[1],
                        dstUVIndex,
                        dstYuv[2],
                        dstUVIndex);

                dstYuv[0][dstYIndex + 1 + dstYStride] = dstYuv[0][dstYIndex + 1 + dstYStride];
                // Y advances two columns per block; after each block row it also skips dstYStride
                // to pass the lower row already written.
                dstYIndex += 2;

                // Apply shift-based chroma averaging: >> shift
                // With shift=2, this averages by dividing by 4 (typical 2x2 downsampling).
                dstYuv[1][dstUVIndex] = dstYuv[1][dstUVIndex] >> shift;
                dstYuv[2][dstUVIndex] = dstYuv[2][dstUVIndex] >> shift;

                dstUVIndex++;

                srcIndex += 6;
            }
            dstYIndex += dstYStride;
            // After the inner loop srcIndex sits at the start of the block's second row, so adding
            // srcStride jumps to the next row pair.
            srcIndex += srcStride;
        }
    }
}
