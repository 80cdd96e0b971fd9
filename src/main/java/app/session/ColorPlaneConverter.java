/*
 * Converts a three-plane picture into one interleaved output plane of three values per pixel,
 * walking pixels in row order.
 */
package app.session;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

public final class ColorPlaneConverter implements Transform {
    @Override
    public final void transform(Picture source, Picture target) {
        // Source planes are read at one shared index while output is written at three times that
        // index; a 2x2 target reads indices 0 to 3 and writes offsets 0, 3, 6 and 9.
        int[][] planes = source.getData();
        int[] first = planes[0];
        int[] second = planes[1];
        int[] third = planes[2];
        int[] output = target.getData()[0];
        int outOffset = 0;
        int index = 0;
        for (int row = 0; row < target.getHeight(); row++) {
            for (int col = 0; col < target.getWidth(); col++) {
                YuvToRgbConverter3.writePixelRgb(first[index], second[index], third[index], output, outOffset);
                index++;
                outOffset += 3;
            }
        }
    }
}
