package app.occlusion;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * Predicate for removeIf over pool entries that returns true when the entry's bitmap is recycled.
 * It holds no state, so the single INSTANCE can be shared.
 */
final class RecycledEntryFilter extends c9.m_2 implements b9.l_2 {
    public static final RecycledEntryFilter INSTANCE = new RecycledEntryFilter();

    public RecycledEntryFilter() {
        super(1);
    }

    public final Boolean isEntryRecycled(Map.Entry entry) {
        c9.l_2.e(entry, "it");
        return Boolean.valueOf(((Bitmap) entry.getValue()).isRecycled());
    }

    @Override
    public Object invoke(Object obj) {
        return isEntryRecycled((Map.Entry) obj);
    }
}
