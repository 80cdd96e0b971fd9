/*
 * Supplies the descending size order that BitmapPool.evictHalf sorts by when freeing the larger
 * half of its bitmaps.
 */
package app.occlusion;

import android.graphics.Bitmap;

import java.util.Comparator;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

// Orders pool entries by allocation size, largest first
public final class AllocationComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // The arguments are swapped, so an 8 MB entry compares ahead of a 2 MB one.
        return ComparisonsKt.compareValues(((Bitmap) ((Map.Entry) obj2).getValue()).getAllocationByteCount(), ((Bitmap) ((Map.Entry) obj).getValue()).getAllocationByteCount());
    }
}
