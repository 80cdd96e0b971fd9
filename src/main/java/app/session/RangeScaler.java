/*
 * Reads the three planes of src and writes each result to the same index in dst. The loop bounds
 * come from the src plane sizes, so each dst plane must hold at least as many samples.
 */
package app.session;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

// Scales every plane by 7/8: luma gets an offset of 16, chroma is scaled around 128.
public final class RangeScaler implements Transform {
    /**
     * 7168 / 2^13 = 7168 / 8192 = 0.875, so multiplying by k and shifting by b multiplies by 7/8
     * in integer math.
     */
    static final int k = 7168;
    static final int b = 13;

    @Override
    public final void transform(Picture src, Picture dst) {
        int[][] regions0 = src.getData();
        int[] yCounts0 = regions0[0];
        int[] yCounts1 = dst.getData()[0];
        for (int line = 0; line < src.getPlaneHeight(0) * src.getPlaneWidth(0); line++) {
            // Luma 0 maps to 16, and 255 maps to (1827840 >> 13) + 16 = 223 + 16 = 239.
            yCounts1[line] = ((yCounts0[line] * k) >> b) + 16;
        }
        int[] uCounts0 = regions0[1];
        int[] uCounts1 = dst.getData()[1];
        for (int line = 0; line < src.getPlaneHeight(1) * src.getPlaneWidth(1); line++) {
            int v = uCounts0[line] - 128;
            // Centring on 128 keeps 128 fixed, while 0 maps to -112 + 128 = 16 and 255 maps to 111
            // + 128 = 239.
            uCounts1[line] = ((v * k) >> b) + 128;
        }
        int[] vCounts0 = regions0[2];
        int[] vCounts1 = dst.getData()[2];
        for (int line = 0; line < src.getPlaneHeight(2) * src.getPlaneWidth(2); line++) {
            int v = vCounts0[line] - 128;
            vCounts1[line] = ((v * k) >> b) + 128;
        }
    }
}
