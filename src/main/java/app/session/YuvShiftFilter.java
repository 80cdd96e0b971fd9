/*
 * jcodec Transform that copies the luma plane and halves each chroma plane's height by averaging
 * row pairs. It then scales every sample in all three output planes by a power of two: a left
 * shift when shift is negative, a right shift when it is positive, and no change at zero.
 */
package app.session;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

public final class YuvShiftFilter implements Transform {
    public final int shift;

    public YuvShiftFilter(int shift) {
        this.shift = shift;
    }

    // output planes must be at least as large as the input planes
    @Override
    public final void transform(Picture input, Picture output) {
        // Copies width*height samples, so the luma plane is read as tightly packed rows.
        int size = input.getWidth() * input.getHeight();
        System.arraycopy(input.getData()[0], 0, output.getData()[0], 0, size);
        // Each chroma plane writes width*(height/2) samples, using the input plane's own size.
        downsample(input.getData()[1], output.getData()[1], input.getPlaneWidth(1), input.getPlaneHeight(1));
        downsample(input.getData()[2], output.getData()[2], input.getPlaneWidth(2), input.getPlaneHeight(2));

        // A shift of -2 turns 100 into 400; a shift of 2 turns 100 into 25. Right shifts keep the
        // sign, so -7 >> 1 is -4. Whole output arrays are shifted, not just the copied part.
        if (this.shift < 0) {
            int amount;
            int[] plane = output.getData()[0];
            amount = 0 - this.shift;
            int index = 0;

            while (index < plane.length) {
                plane[index] <<= amount;
                ++index;
            }

            plane = output.getData()[1];
            amount = 0 - this.shift;
            index = 0;

            while (index < plane.length) {
                plane[index] <<= amount;
                ++index;
            }

            plane = output.getData()[2];
            amount = 0 - this.shift;
            index = 0;

            while (index < plane.length) {
                plane[index] <<= amount;
                ++index;
            }
        } else if (this.shift > 0) {
            int index;
            int[] plane = output.getData()[0];
            index = 0;

            while (index < plane.length) {
                plane[index] >>= this.shift;
                ++index;
            }

            plane = output.getData()[1];
            index = 0;

            while (index < plane.length) {
                plane[index] >>= this.shift;
                ++index;
            }

            plane = output.getData()[2];
            index = 0;

            while (index < plane.length) {
                plane[index] >>= this.shift;
                ++index;
            }
        }

    }

    // averages each pair of rows into one output row
    public static void downsample(int[] input, int[] output, int width, int height) {
        int fi0 = 0;
        int oi0 = 0;

        // With an odd height the last input row is ignored; height 5 gives 2 output rows.
        for (int row = 0; row < height / 2; ++row) {
            for (int col = 0; col < width; ++col) {
                // Addition binds before >>, so this is (a + b + 1) >> 1, which rounds halves up: 3
                // and 4 give 4.
                output[oi0] = input[fi0] + input[fi0 + width] + 1 >> 1;
                ++fi0;
                ++oi0;
            }

            // Skips the second row of the pair, so each output row consumes two input rows.
            fi0 += width;
        }

    }
}
