package app.session;

import org.jcodec.common.model.Picture;

public final class ColorPlaneConverter implements FrameConverter2 {
    @Override
    public final void convert(Picture regionMap, Picture regionMap2) {
        // Reads the three input planes at the same index and writes three ints per pixel into
        // output plane 0. A 4x2 output therefore needs 8 entries per input plane and 24 output
        // ints.
        int[][] planes = regionMap.getData();
        int[] first = planes[0];
        int[] second = planes[1];
        int[] third = planes[2];
        int[] output = regionMap2.getData()[0];
        int outOffset = 0;
        int index = 0;
        for (int row = 0; row < regionMap2.getHeight(); row++) {
            for (int col = 0; col < regionMap2.getWidth(); col++) {
                YuvToRgbConverter3.writePixelRgb(first[index], second[index], third[index], output, outOffset);
                index++;
                outOffset += 3;
            }
        }
    }
}
