/*
 * jcodec Transform that converts a packed picture, with three source ints per pixel in one plane,
 * into separate Y, U and V planes scaled by bit shifts. Each pass of the inner loop reads two
 * pixels and writes two luma samples and one chroma pair through Yuv420ShiftDownsampler. The
 * results are then shifted left by shiftLeft, and the chroma values are also shifted right by
 * shiftRight.
 */
package app.session;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

public final class ShiftFilter implements Transform {
    public final int shiftLeft;
    public final int shiftRight;

    public ShiftFilter(int shift) {
        this.shiftLeft = shift;
        // shiftRight is always 1, so chroma is multiplied by 2^shift and then halved; for example,
        // with shift 2 a chroma value of 10 becomes 20.
        this.shiftRight = 1;
    }

    @Override
    public final void transform(Picture srcChannels, Picture targetChannels) {
        int[] src = srcChannels.getData()[0];
        int[][] planes = targetChannels.getData();
        // dstIndex keeps counting across rows, so each row adds width/2 chroma entries, and the
        // luma index 2*dstIndex stays contiguous from row to row.
        int dstIndex = 0;
        int srcIndex = 0;
        for (int row = 0; row < srcChannels.getHeight(); row++) {
            // Each step turns two packed pixels into two luma samples and one shared chroma pair
            for (int col = 0; col < srcChannels.getWidth() >> 1; col++) {
                int[] uPlane = planes[1];
                // U and V are cleared before both pixels of the pair are written into the same
                // chroma slot.
                uPlane[dstIndex] = 0;
                int[] vPlane = planes[2];
                vPlane[dstIndex] = 0;
                int lumaIndex = dstIndex << 1;
                Yuv420ShiftDownsampler.writeYuvPixel(src[srcIndex], src[srcIndex + 1], src[srcIndex + 2], planes[0], lumaIndex, uPlane, dstIndex, vPlane, dstIndex);
                int[] yPlane = planes[0];
                yPlane[lumaIndex] <<= this.shiftLeft;
                int first = src[srcIndex + 3];
                int lastIndex = srcIndex + 5;
                int second = src[srcIndex + 4];
                srcIndex += 6;
                int third = src[lastIndex];
                int nextLumaIndex = lumaIndex + 1;
                Yuv420ShiftDownsampler.writeYuvPixel(first, second, third, yPlane, nextLumaIndex, planes[1], dstIndex, planes[2], dstIndex);
                int[] luma = planes[0];
                int left = this.shiftLeft;
                luma[nextLumaIndex] = luma[nextLumaIndex] << left;
                int[] u = planes[1];
                int right = this.shiftRight;
                u[dstIndex] = (u[dstIndex] << left) >> right;
                int[] v = planes[2];
                v[dstIndex] = v[dstIndex] << left >> right;
                dstIndex++;
            }
        }
    }
}
