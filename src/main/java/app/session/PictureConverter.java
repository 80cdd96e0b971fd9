package app.session;

import android.graphics.Bitmap;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rect;

/**
 * Reads a bitmap into an RGB Picture: one plane of three ints per pixel, red, green, blue, in
 * row order, as the RGB converters of FormatConverterRegistry read it.
 */
public final class PictureConverter {
    private PictureConverter() {}

    public static Picture toPicture(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        Picture picture = Picture.create(width, height, ColorSpace.RGB, new Rect(0, 0, width, height));
        int[] rgb = picture.getData()[0];
        for (int i = 0, o = 0; i < argb.length; i++, o += 3) {
            int pixel = argb[i];
            rgb[o] = (pixel >> 16) & 0xff;
            rgb[o + 1] = (pixel >> 8) & 0xff;
            rgb[o + 2] = pixel & 0xff;
        }
        return picture;
    }
}
