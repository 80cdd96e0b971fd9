package app.session;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

/**
 * JCodec's int-plane picture as the project's converters address it; being a Picture, it goes to
 * the H.264 encoder as it is.
 */
public final class RegionMap extends Picture {
    public final int width;
    public final int height;
    public final int[][] counts;
    public final ColorSpace format;

    public RegionMap(int width, int height, int[][] planes, ColorSpace format) {
        super(width, height, planes, format);
        this.width = width;
        this.height = height;
        this.counts = planes;
        this.format = format;
    }

    // Allocates one buffer per non-empty plane, sized by the subsampled components it holds
    public static RegionMap create(int width, int height, ColorSpace format) {
        // Components that share a plane add up. For example, 8×8 with Y in plane 0 and U and V in
        // plane 1, both shifted by 1, gives 64 and 16 + 16 = 32.
        int[] planeSizes = new int[4];
        int plane = 0;
        for (int component = 0; component < format.nComp; component++) {
            // planeIndex values must lie in 0..3, or indexing planeSizes throws.
            int index = format.compPlane[component];
            int current = planeSizes[index];
            planeSizes[index] = (width >> format.compWidth[component]) * (height >> format.compHeight[component]) + current;
        }
        int planeCount = 0;
        for (int i = 0; i < 4; i++) {
            planeCount += planeSizes[i] != 0 ? 1 : 0;
        }
        int[][] buffers = new int[planeCount][];
        int next = 0;
        // Empty planes are skipped, so buffer positions are compacted and need not match
        // planeIndex.
        for (; plane < 4; plane++) {
            int size = planeSizes[plane];
            if (size != 0) {
                buffers[next] = new int[size];
                next++;
            }
        }
        return new RegionMap(width, height, buffers, format);
    }

    /**
     * The shift rounds down. For example, height 7 with shift 1 gives 3.
     */
    public final int heightAt(int component) {
        return height >> format.compHeight[component];
    }

    public final int widthAt(int component) {
        return width >> format.compWidth[component];
    }
}
