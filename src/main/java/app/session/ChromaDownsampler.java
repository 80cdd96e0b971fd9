/*
 * jcodec Transform that rescales luma in place-for-place order and averages each chroma plane 2x2
 * into dest, whose chroma planes must hold half the width and half the height.
 */
package app.session;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

public final class ChromaDownsampler implements Transform {
    // Scales samples around the 128 midpoint by 7/8 and averages each 2x2 block.
    public static void downsampleChroma(int[] src, int[] dst, int width, int height) {
        // Each output sample reads source rows 2r and 2r+1. srcIndex steps 2 per output and skips
        // a row after each pair, so width should be even, and an odd last row is ignored.
        int dstIndex = 0;
        int srcIndex = 0;
        for (int row = 0; row < (height >> 1); row++) {
            for (int col = 0; col < width; col += 2) {
                int topSum = ((((src[srcIndex] - 128) * 7168) >> 13) + 128) + ((((src[srcIndex + 1] - 128) * 7168) >> 13) + 128);
                int nextRow = srcIndex + width;
                // Adding 2 rounds the sum of four samples. For example, four 255s each scale to
                // 239, which averages back to 239.
                dst[dstIndex] = ((topSum + (((src[nextRow] - 128) * 7168) >> 13)) + 128 + ((((src[nextRow + 1] - 128) * 7168) >> 13) + 128) + 2) >> 2;
                dstIndex++;
                srcIndex += 2;
            }
            srcIndex += width;
        }
    }

    @Override
    public final void transform(Picture source, Picture dest) {
        int i;
        int[] srcY = source.getData()[0];
        int[] dstY = dest.getData()[0];

        // Luma is scaled by 7/8 and offset by 16.
        for (i = 0; i < source.getPlaneWidth(0) * source.getPlaneHeight(0); i++) {
            // For example, 255 becomes 223 + 16 = 239, and 0 becomes 16.
            dstY[i] = ((srcY[i] * 7168) >> 13) + 16;
        }
        downsampleChroma(source.getData()[1], dest.getData()[1], source.getPlaneWidth(1), source.getPlaneHeight(1));
        downsampleChroma(source.getData()[2], dest.getData()[2], source.getPlaneWidth(2), source.getPlaneHeight(2));
    }
}
