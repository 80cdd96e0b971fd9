/*
 * Converts a planar picture with one U and one V sample per 2x2 block of luma into packed
 * three-value pixels in the target's first plane, calling YuvToRgbConverter.convertPixel once per
 * output pixel. The loops walk the target two luma rows at a time, sharing each chroma sample
 * across the block. An odd trailing column and an odd trailing row are handled separately, so any
 * width and height are covered.
 */
package app.session;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

public final class ChromaDownsampler2 implements Transform {
    @Override
    public final void transform(Picture source, Picture target) {
        int[][] planes = source.getData();
        int[] luma = planes[0];
        int[] chromaU = planes[1];
        int[] chromaV = planes[2];
        int[] output = target.getData()[0];
        // The target width serves as the luma row stride, so the source luma plane must have rows
        // exactly as wide as the target.
        int stride = target.getWidth();
        int rowOffset = 0;
        // Advances once per chroma block, including the partial edge block, so each chroma row
        // holds ceil(width/2) samples: width 5 gives 2 full blocks plus 1 edge block, 3 samples.
        int chromaIndex = 0;

        // Each chroma sample covers a 2x2 block of luma samples
        for(int row = 0; row < target.getHeight() >> 1; ++row) {
            for(int column = 0; column < target.getWidth() >> 1; ++column) {
                int index = (column << 1) + rowOffset;
                // The output offset is the luma index times 3 because each pixel takes three
                // consecutive slots.
                YuvToRgbConverter.convertPixel(luma[index], chromaU[chromaIndex], chromaV[chromaIndex], output, index * 3);
                int right = index + 1;
                YuvToRgbConverter.convertPixel(luma[right], chromaU[chromaIndex], chromaV[chromaIndex], output, right * 3);
                int below = index + stride;
                YuvToRgbConverter.convertPixel(luma[below], chromaU[chromaIndex], chromaV[chromaIndex], output, below * 3);
                int belowRight = below + 1;
                YuvToRgbConverter.convertPixel(luma[belowRight], chromaU[chromaIndex], chromaV[chromaIndex], output, belowRight * 3);
                ++chromaIndex;
            }

            // With an odd width, the last column has no right neighbour, so its chroma sample
            // covers only this pixel and the one below.
            if ((target.getWidth() & 1) != 0) {
                int index = target.getWidth() - 1 + rowOffset;
                YuvToRgbConverter.convertPixel(luma[index], chromaU[chromaIndex], chromaV[chromaIndex], output, index * 3);
                int below = index + stride;
                YuvToRgbConverter.convertPixel(luma[below], chromaU[chromaIndex], chromaV[chromaIndex], output, below * 3);
                ++chromaIndex;
            }

            // Skips two luma rows, since each pass of the outer loop fills a pair of rows.
            rowOffset += stride * 2;
        }

        // With an odd height, the final single row is left over; each chroma sample there covers
        // only a horizontal pair.
        if ((target.getHeight() & 1) != 0) {
            for(int column = 0; column < target.getWidth() >> 1; ++column) {
                int index = (column << 1) + rowOffset;
                YuvToRgbConverter.convertPixel(luma[index], chromaU[chromaIndex], chromaV[chromaIndex], output, index * 3);
                int right = index + 1;
                YuvToRgbConverter.convertPixel(luma[right], chromaU[chromaIndex], chromaV[chromaIndex], output, right * 3);
                ++chromaIndex;
            }

            if ((target.getWidth() & 1) != 0) {
                // The bottom-right pixel of an odd-by-odd picture gets a chroma sample to itself.
                int index = target.getWidth() - 1 + rowOffset;
                YuvToRgbConverter.convertPixel(luma[index], chromaU[chromaIndex], chromaV[chromaIndex], output, index * 3);
            }
        }

    }
}
