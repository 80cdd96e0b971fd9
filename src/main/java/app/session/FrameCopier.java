/*
 * Converts a planar YUV picture into packed RGB, writing two output pixels for each U and V sample
 * pair.
 */
package app.session;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

/**
 * Converts planar YUV buffers (three planes, one chroma sample per
 * horizontal pixel pair) to packed RGB.
 */
public final class FrameCopier implements Transform {

    @Override
    public void transform(Picture yuv, Picture rgbOut) {
        final int[] y = yuv.getData()[0];
        final int[] uvIn = yuv.getData()[1];
        final int[] vvIn = yuv.getData()[2];
        final int[] rgb = rgbOut.getData()[0];
        int yRow = 0;
        int uvRow = 0;

        for (int row = 0; row < rgbOut.getHeight(); row++) {
            // Two pixels per step share one U and one V sample, so the luma index advances by two
            // while the chroma index advances by one.
            for (int col = 0; col < rgbOut.getWidth(); col += 2) {
                // Each pixel writes its three channel values starting at its luma index times
                // three.
                YuvToRgbConverter3.writePixelRgb(y[yRow], uvIn[uvRow], vvIn[uvRow], rgb, yRow * 3);
                YuvToRgbConverter3.writePixelRgb(y[yRow + 1], uvIn[uvRow], vvIn[uvRow], rgb, (yRow + 1) * 3);
                yRow += 2;
                uvRow += 1;
            }
        }
    }

}
