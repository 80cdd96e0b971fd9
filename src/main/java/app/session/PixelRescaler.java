/*
 * jcodec Transform for a planar picture. Luma samples are offset by 16, multiplied by 9362 and
 * shifted right by upshift + 13. Each chroma plane is rescaled the same way around zeroPoint with
 * bias added, and its height is halved by averaging pairs of rows.
 */
package app.session;

import androidx.annotation.NonNull;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

public final class PixelRescaler implements Transform {
    public final int shift;
    public final int zeroPoint;
    public final int bias;

    public PixelRescaler(int upshift) {
        this.shift = upshift + 13;
        // An upshift below -13 would give a negative shift, so it is rejected.
        if(this.shift < 0) {
            throw new IllegalArgumentException("Maximum upshift allowed: " + this.shift);
        }
        // With upshift 0, shift is 13 and both zeroPoint and bias are 128. A positive upshift
        // raises zeroPoint, and a negative one raises bias.
        this.zeroPoint = 128 << Math.max(upshift, 0);
        this.bias = 128 << Math.max(0 - upshift, 0);
    }

    @Override
    public void transform(@NonNull Picture source, @NonNull Picture target) {
        int[] sourceLuma = source.getData()[0];
        int[] targetLuma = target.getData()[0];

        // Covers width times height of plane 0, so the target luma array must be at least that
        // long.
        for(int i = 0; i < source.getPlaneHeight(0) * source.getPlaneWidth(0); ++i) {
            // Example with shift 13: input 235 gives (219 * 9362) >> 13 = 250.
            targetLuma[i] = (sourceLuma[i] - 16) * 9362 >> this.shift;
        }

        averageRowPairs(source.getData()[1], target.getData()[1], source.getPlaneWidth(1), source.getPlaneHeight(1));
        averageRowPairs(source.getData()[2], target.getData()[2], source.getPlaneWidth(2), source.getPlaneHeight(2));
    }

    // rescales a chroma plane and averages each pair of rows into one output row
    public final void averageRowPairs(int[] source, int[] target, int width, int height) {
        int sourceIndex = 0;
        int targetIndex = 0;
        // Output has height / 2 rows, so an odd last row is dropped.
        for(int row = 0; row < height / 2; ++row) {
            for(int column = 0; column < width; ++column) {
                // By precedence, both rescaled samples (this row and the one width entries below)
                // are summed, one is added and the sum is shifted right once, giving their rounded
                // average.
                target[targetIndex] = ((source[sourceIndex + width] - this.zeroPoint) * 9362 >> this.shift) + this.bias + (((source[sourceIndex] - this.zeroPoint) * 9362 >> this.shift) + this.bias) + 1 >> 1;
                ++targetIndex;
                ++sourceIndex;
            }

            // Skips the lower row of the pair, which was already read.
            sourceIndex += width;
        }
    }


}
