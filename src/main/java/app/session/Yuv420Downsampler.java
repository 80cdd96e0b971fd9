/*
 * Converts a packed RGB picture, three ints per pixel in plane 0, into planar YUV 4:2:0: a
 * full-size Y plane plus U and V planes holding one averaged value per 2x2 pixel block. transform
 * walks the source two rows and two columns at a time and calls writeYuvPixel for each of the four
 * pixels. That call writes Y and adds into the shared chroma slots, and transform then divides
 * those sums by 4.
 */
package app.session;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

public final class Yuv420Downsampler implements Transform {
    /**
     * Uses BT.601 integer coefficients scaled by 256 with rounding: white (255,255,255) gives
     * Y=((220*255+128)>>8)+16=235 and U=V=128, and black gives Y=16. Y is stored, while the
     * clamped U and V are added to their slots, so those slots must be zeroed first.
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

        // Odd trailing rows and columns are dropped by the halving; the index steps expect an even
        // source width that matches the destination width.
        for (int y = 0; y < (src.getHeight() >> 1); ++y) {
            for (int x = 0; x < (src.getWidth() >> 1); ++x) {

                dstYuv[1][dstUVIndex] = 0;
                dstYuv[2][dstUVIndex] = 0;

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
                dstYIndex += 2;

                // Sums four clamped values, at most 1020, then shifts right by 2: U values 128,
                // 128, 130 and 130 sum to 516 and become 129.
                dstYuv[1][dstUVIndex] = dstYuv[1][dstUVIndex] >> 2;
                dstYuv[2][dstUVIndex] = dstYuv[2][dstUVIndex] >> 2;

                dstUVIndex++;

                // Two pixels of three ints each; after a row pair, adding srcStride skips the
                // second source row already read through nextRow.
                srcIndex += 6;
            }
            dstYIndex += dstYStride;
            srcIndex += srcStride;
        }
    }
}
