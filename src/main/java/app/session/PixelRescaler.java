package app.session;

import androidx.annotation.NonNull;

public final class PixelRescaler implements FrameConverter2 {
    public final int shift;
    public final int zeroPoint;
    public final int bias;

    /**
     * upshift below -13 makes shift negative and throws. With upshift 0, shift is 13.
     */
    public PixelRescaler(int upshift) {
        this.shift = upshift + 13;
        if(this.shift < 0) {
            throw new IllegalArgumentException("Maximum upshift allowed: " + this.shift);
        }
        // With upshift 0, zeroPoint and bias are both 128. A positive upshift scales zeroPoint and
        // a negative one scales bias.
        this.zeroPoint = 128 << Math.max(upshift, 0);
        this.bias = 128 << Math.max(0 - upshift, 0);
    }

    @Override
    public void convert(@NonNull RegionMap source, @NonNull RegionMap target) {
        int[] sourceLuma = source.counts[0];
        int[] targetLuma = target.counts[0];

        for(int i = 0; i < source.heightAt(0) * source.widthAt(0); ++i) {
            // With upshift 0, luma 16 maps to 0 and 235 maps to (219 * 9362) >> 13 = 250.
            targetLuma[i] = (sourceLuma[i] - 16) * 9362 >> this.shift;
        }

        averageRowPairs(source.counts[1], target.counts[1], source.widthAt(1), source.heightAt(1));
        averageRowPairs(source.counts[2], target.counts[2], source.widthAt(2), source.heightAt(2));
    }

    // rescales a chroma plane and averages each pair of rows into one output row
    public final void averageRowPairs(int[] source, int[] target, int width, int height) {
        int sourceIndex = 0;
        int targetIndex = 0;
        for(int row = 0; row < height / 2; ++row) {
            for(int column = 0; column < width; ++column) {
                // Two vertically adjacent rescaled samples are averaged with round-half-up. With
                // upshift 0, two 128 inputs give (128 + 128 + 1) >> 1 = 128.
                target[targetIndex] = ((source[sourceIndex + width] - this.zeroPoint) * 9362 >> this.shift) + this.bias + (((source[sourceIndex] - this.zeroPoint) * 9362 >> this.shift) + this.bias) + 1 >> 1;
                ++targetIndex;
                ++sourceIndex;
            }

            // Skips the second row of the pair just read.
            sourceIndex += width;
        }
    }


}
