package app.occlusion;

import R8.a_2;

import android.graphics.Bitmap;

import java.util.Comparator;
import java.util.Map;

// Orders pool entries by allocation size, largest first
public final class AllocationComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // Reads the size from the second argument before the first. Entry values must be Bitmaps
        // or the casts fail.
        return a_2.a(((Bitmap) ((Map.Entry) obj2).getValue()).getAllocationByteCount(), ((Bitmap) ((Map.Entry) obj).getValue()).getAllocationByteCount());
    }
}
