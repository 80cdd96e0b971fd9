/*
 * Converts a planar YUV picture, with one chroma sample per 2×2 luma block, into a single plane of
 * three ints per pixel written in blue, green, red order. The main loop covers whole 2×2 blocks.
 * Extra passes cover the last column of an odd width and the last row of an odd height, each using
 * its own chroma sample.
 */
package app.session;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;
import org.jcodec.common.tools.MathUtil;

public final class YuvToRgbConverter3 implements Transform {
    // Fixed-point (x1024) conversion coefficients, rounded
    public static final int GREEN_V_COEFF = (int) 731.77936;
    public static final int BLUE_U_COEFF  = (int) 1815.028;
    public static final int GREEN_U_COEFF = -(int) 352.89936;
    public static final int RED_V_COEFF   = (int) 1436.148;

    /**
     * Works in 1024ths. With y = u = v = 128, all three channels come out as (131072 + 512) >> 10
     * = 128. Raising v to 255 pushes red to 306, which is clipped to 255.
     */
    public static final void writePixelRgb(int y, int u, int v, int[] rgb, int i) {
        int yy = y << 10;
        int u128 = u - 128;
        int v128 = v - 128;
        // Adding 512, half of 1024, makes the shift round to nearest instead of down.
        int redTerm = (RED_V_COEFF * v128) + 512;
        int greenTerm = (GREEN_U_COEFF * u128) - (GREEN_V_COEFF * v128) + 512;
        int blueTerm = (BLUE_U_COEFF * u128) + 512;

        rgb[i] = MathUtil.clip((yy + blueTerm) >> 10, 0, 255);
        rgb[i + 1] = MathUtil.clip((yy + greenTerm) >> 10, 0, 255);
        rgb[i + 2] = MathUtil.clip((yy + redTerm) >> 10, 0, 255);
    }

    @Override
    public final void transform(Picture source, Picture target) {
        int[] y = source.getData()[0];
        int[] u = source.getData()[1];
        int[] v = source.getData()[2];
        int[] rgb = target.getData()[0];
        int w = target.getWidth();

        int yRow = 0;
        int chromaIdx = 0;
        for (int r = 0; r < target.getHeight() >> 1; r++) {
            for (int c = 0; c < target.getWidth() >> 1; c++) {
                // Gives the top-left luma index of the block. Luma and output share the stride w,
                // the target width.
                int i = (r << 1) * w + (c << 1);
                writePixelRgb(y[i], u[chromaIdx], v[chromaIdx], rgb, i * 3);
                writePixelRgb(y[i + 1], u[chromaIdx], v[chromaIdx], rgb, (i + 1) * 3);
                writePixelRgb(y[i + w], u[chromaIdx], v[chromaIdx], rgb, (i + w) * 3);
                writePixelRgb(y[i + w + 1], u[chromaIdx], v[chromaIdx], rgb, (i + w + 1) * 3);
                chromaIdx++;
            }
            // With an odd width, the last column gets its own chroma sample, which covers this row
            // and the one below.
            if ((target.getWidth() & 1) != 0) {
                int edge = yRow + target.getWidth() - 1;
                writePixelRgb(y[edge], u[chromaIdx], v[chromaIdx], rgb, edge * 3);
                int edgeBelow = edge + w;
                writePixelRgb(y[edgeBelow], u[chromaIdx], v[chromaIdx], rgb, edgeBelow * 3);
                chromaIdx++;
            }
            yRow += w * 2;
        }
        // With an odd height, the last luma row is converted alone, using the next row of chroma
        // samples.
        if ((target.getHeight() & 1) != 0) {
            for (int c = 0; c < target.getWidth() >> 1; c++) {
                int i = yRow + (c << 1);
                writePixelRgb(y[i], u[chromaIdx], v[chromaIdx], rgb, i * 3);
                writePixelRgb(y[i + 1], u[chromaIdx], v[chromaIdx], rgb, (i + 1) * 3);
                chromaIdx++;
            }
            if ((target.getWidth() & 1) != 0) {
                int i = yRow + target.getWidth() - 1;
                writePixelRgb(y[i], u[chromaIdx], v[chromaIdx], rgb, i * 3);
            }
        }
    }
}
