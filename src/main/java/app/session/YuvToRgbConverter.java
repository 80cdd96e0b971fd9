/*
 * Fills a packed output plane holding three ints per pixel from separate Y, U and V planes. Every
 * input sample is first right-shifted by shift. Each horizontal pixel pair shares one U and one V
 * sample.
 */
package app.session;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

// Converts YUV samples (one chroma pair per two horizontal luma samples) into blue, green, red triplets.
public final class YuvToRgbConverter implements Transform {

    public final int shift;

    public YuvToRgbConverter(int shift) {
        this.shift = shift;
    }

    @Override
    public final void transform(Picture src, Picture dst) {
        int[] yCounts = src.getData()[0];
        int[] uCounts = src.getData()[1];
        int[] vCounts = src.getData()[2];
        int[] rgbCounts = dst.getData()[0];

        // The indices are not reset per row, so the planes must be contiguous with the dst width.
        // With width 4, row 1 starts at yIndex 4 and uvIndex 2.
        for (int line = 0, yIndex=0, uvIndex = 0; line < dst.getHeight(); line++) {
            for (int x = 0; x < dst.getWidth(); x+=2, yIndex+=2, uvIndex++) {
                convertPixel(yCounts[yIndex] >> shift, uCounts[uvIndex] >> shift, vCounts[uvIndex] >> shift, rgbCounts, yIndex * 3);
                convertPixel(yCounts[yIndex+1] >> shift, uCounts[uvIndex] >> shift, vCounts[uvIndex] >> shift, rgbCounts, (yIndex+1) * 3);
            }
        }
    }

    public static final void convertPixel(int Y, int U, int V, int[] rgbCounts, int i) {
        int u = U - 128;
        int v = V - 128;
        // The coefficients are scaled by 256, and adding 128 rounds before the shift. Y=16 with
        // U=V=128 gives 0 for each channel, and Y=235 gives 65390 >> 8 = 255.
        int r = (298 * (Y - 16) + 409 * v + 128) >> 8;
        int g = (298 * (Y - 16) - 100 * u - 208 * v + 128) >> 8;
        int b = (298 * (Y - 16) + 516 * u + 128) >> 8;
        // Each channel is clamped to 0–255 and then stored in the order blue, green, red at i, i+1
        // and i+2.
        if(b < 0) {
            b = 0;
        } else if(b > 255) {
            b = 255;
        }
        rgbCounts[i++] = b;
        if(g < 0) {
            g = 0;
        } else if(g > 255) {
            g = 255;
        }
        rgbCounts[i++] = g;
        if(r < 0) {
            r = 0;
        } else if(r > 255) {
            r = 255;
        }
        rgbCounts[i] = r;
    }
}
