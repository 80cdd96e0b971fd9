/*
 * One-argument Kotlin function object that tells whether a map entry's bitmap value is recycled;
 * BitmapPool passes the shared INSTANCE to removeIf to drop such entries. A value that is not a
 * Bitmap throws ClassCastException.
 */
package app.occlusion;

import android.graphics.Bitmap;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class RecycledEntryFilter extends Lambda implements Function1 {
    public static final RecycledEntryFilter INSTANCE = new RecycledEntryFilter();

    public RecycledEntryFilter() {
        super(1);
    }

    public final Boolean isEntryRecycled(Map.Entry entry) {
        Intrinsics.checkNotNullParameter(entry, "it");
        return Boolean.valueOf(((Bitmap) entry.getValue()).isRecycled());
    }

    @Override
    public Object invoke(Object obj) {
        return isEntryRecycled((Map.Entry) obj);
    }
}
