/*
 * Converts a three-plane YUV picture, whose chroma planes match luma sample for sample, into
 * packed pixels of three ints each in blue, green, red order. It uses integer BT.601 limited-range
 * coefficients scaled by 256 and clamps each result to 0..255.
 */
package app.session;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

public final class YuvToRgbConverter2 implements Transform {
    public final int shift;

    public YuvToRgbConverter2(int shift) {
        this.shift = shift;
    }

    @Override
    public void transform(Picture src, Picture dst) {
        int[][] srcPlanes = src.getData();

        int[] dstPlaneArray = dst.getData()[0];

        // One source index serves all three planes and advances once per pixel. The planes are
        // therefore read unpadded, at the destination width.
        int srcOffset = 0; // index into Y/U/V
        int dstOffset = 0; // index into RGB

        // loop over each pixel in destination
        for (int dstY = 0; dstY < dst.getHeight(); dstY++) {
            for (int dstX = 0; dstX < dst.getWidth(); dstX++) {
                int y = srcPlanes[0][srcOffset]; // Y of src
                int u = srcPlanes[1][srcOffset] >> this.shift; // U of src
                int v = srcPlanes[2][srcOffset] >> this.shift; // V of src

                u -= 128; // video offset
                v -= 128;

                y = (y >> this.shift) - 16; // scale y

                // yuv -> rgb
                int r = (y * 298 + 409 * v + 128) >> 8;
                int g = (y * 298 - 100 * u - 208 * v + 128) >> 8;
                int b = (y * 298 + 516 * u + 128) >> 8;

                dstPlaneArray[dstOffset++] = b < 0 ? 0 : (b > 0xff ? 0xff : b);
                dstPlaneArray[dstOffset++] = g < 0 ? 0 : (g > 0xff ? 0xff : g);
                dstPlaneArray[dstOffset++] = r < 0 ? 0 : (r > 0xff ? 0xff : r);

                srcOffset++;
            }
        }
    }
}
