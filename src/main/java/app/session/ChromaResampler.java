/*
 * Rescales a planar picture. Luma is squeezed to 0.875 of its range plus 16. Each chroma plane is
 * scaled by 0.875 around 128, and each pair of rows is averaged into one, which halves its height.
 */
package app.session;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

public final class ChromaResampler implements Transform {
    /**
     * This is 7168, the 0.875 factor in 13-bit fixed point.
     */
    private static final int COEFF = (int) (0.875f * 8192.0f);

    public static void resampleChroma(int[] src, int[] dst, int width, int height) {
        int srcRow = 0;
        int dstIdx = 0;
        for (int y = 0; y < height >> 1; y++) {
            for (int x = 0; x < width; x++) {
                // Averages a source sample with the one a row below. Two samples of 255 each scale
                // to 111 + 128 = 239, and (478 + 1) >> 1 gives 239.
                int right = ((((src[srcRow] - 128) * COEFF) >> 13) + 128)
                        + ((((src[width + srcRow] - 128) * COEFF) >> 13) + 128);
                srcRow++;
                dst[dstIdx] = (right + 1) >> 1;
                dstIdx++;
            }
            // Skips the second row of the pair, which was already read through the width offset.
            // An odd last row is never read, because the loop runs height >> 1 times.
            srcRow += width;
        }
    }

    @Override
    public final void transform(Picture src, Picture dst) {
        int[] srcY = src.getData()[0];
        int[] dstY = dst.getData()[0];
        for (int i = 0; i < src.getPlaneWidth(0) * src.getPlaneHeight(0); i++) {
            // For example, luma 255 becomes 223 + 16 = 239, and 0 becomes 16.
            dstY[i] = ((COEFF * srcY[i]) >> 13) + 16;
        }
        resampleChroma(src.getData()[1], dst.getData()[1], src.getPlaneWidth(1), src.getPlaneHeight(1));
        resampleChroma(src.getData()[2], dst.getData()[2], src.getPlaneWidth(2), src.getPlaneHeight(2));
    }
}
