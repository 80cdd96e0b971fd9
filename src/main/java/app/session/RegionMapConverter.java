package app.session;

import android.graphics.Bitmap;

import org.jcodec.common.model.ColorSpace;

/**
 * Reads a bitmap into an RGB RegionMap: one plane of three ints per pixel, red, green, blue, in
 * row order, as the RGB converters of FormatConverterRegistry read it.
 */
public final class RegionMapConverter {
    private RegionMapConverter() {}

    public static RegionMap toRegionMap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        RegionMap picture = RegionMap.create(width, height, ColorSpace.RGB);
        int[] rgb = picture.counts[0];
        for (int i = 0, o = 0; i < argb.length; i++, o += 3) {
            int pixel = argb[i];
            rgb[o] = (pixel >> 16) & 0xff;
            rgb[o + 1] = (pixel >> 8) & 0xff;
            rgb[o + 2] = pixel & 0xff;
        }
        return picture;
    }
}
