/*
 * Keeps reusable bitmaps in a map keyed by width, height and config, and runs getBitmap,
 * putBitmap, clear and both trim callbacks under one ReentrantLock. getBitmap either takes out a
 * matching bitmap and erases it, or allocates a new one with two out-of-memory fallbacks.
 * putBitmap evicts the eldest entries until the bitmap fits both an entry cap and a byte budget,
 * and recycles the bitmap if it still does not fit. Each getBitmap first updates a target size: a
 * change of 10% or more in either dimension recycles pooled bitmaps of other sizes. The budget is
 * capped at maxEntries ARGB frames of the target, and the memory callbacks trim or empty the pool.
 */
package app.occlusion;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class BitmapPool implements ComponentCallbacks2 {
    private final LinkedHashMap entries;
    private final ReentrantLock lock;
    private final long maxSizeBytes;
    private final CaptureTelemetry telemetry;
    /**
     * Entry cap: putBitmap stores a bitmap only while fewer than this many remain, so at most
     * maxEntries are pooled, and a cap of 0 or less makes every put recycle its bitmap.
     */
    private final int maxEntries;
    /**
     * Running total of getAllocationByteCount for bitmaps held in entries. Each removal of a live
     * bitmap subtracts its bytes, and clearEntries resets the total to 0.
     */
    private long currentSizeBytes;
    /**
     * The hit and miss counters only grow; getBitmap and putBitmap report them together with the
     * current entry count.
     */
    private int hitCount;
    private int missCount;
    /**
     * Target width and height, null until the first getBitmap; computeMaxSizeBytes reads it to
     * size the budget.
     */
    private Pair targetSize;
    /**
     * Set by onLowMemory and by some onTrimMemory levels; while it is true, each getBitmap trims
     * the pool to one entry before its lookup.
     */
    private boolean trimPending;

    /**
     * Hands a bitmap back through its pool callback, or recycles it when it came from no pool.
     */
    public static void release(Bitmap bitmap, Function1 returnToPool) {
        if (returnToPool != null) {
            returnToPool.invoke(bitmap);
        } else if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public BitmapPool(long maxSizeBytes, CaptureTelemetry captureTelemetry, int maxEntries) {
        Intrinsics.checkNotNullParameter(captureTelemetry, "telemetry");
        this.maxSizeBytes = maxSizeBytes;
        this.telemetry = captureTelemetry;
        this.maxEntries = maxEntries;
        this.lock = new ReentrantLock();
        // The third argument selects access order, so put moves a key to the end, and the trim
        // loops, which take the first entry, drop the least recently stored bitmap first.
        this.entries = new LinkedHashMap(0, 0.75f, true);
    }

    // Budget is capped at maxEntries ARGB bitmaps of the current target size
    private final long computeMaxSizeBytes() {
        Pair currentTarget = this.targetSize;
        if (currentTarget != null) {
            int intValue = ((Number) currentTarget.component1()).intValue();
            // Example: a 1080x1920 target with maxEntries 3 gives 1080*1920*4*3 = 24,883,200
            // bytes, which is used only when smaller than maxSizeBytes.
            return Math.min((long) (intValue * ((Number) currentTarget.component2()).intValue() * 4) * this.maxEntries, this.maxSizeBytes);
        }
        return this.maxSizeBytes;
    }

    /**
     * Recycles each pooled bitmap that is not yet recycled, then empties the map and zeroes the
     * byte total; only locked callers reach it.
     */
    private final void clearEntries() {
        Iterable iterable = this.entries.values();
        Intrinsics.checkNotNullExpressionValue(iterable, "<get-values>(...)");
        for (Bitmap bitmap : (Iterable<Bitmap>) iterable) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        this.entries.clear();
        this.currentSizeBytes = 0L;
    }

    /**
     * Produces keys such as 1080:1920:ARGB_8888, so bitmaps that differ in width, height or config
     * never share a slot, and a later put with the same key replaces the earlier one.
     */
    private final String keyFor(int width, int height, Bitmap.Config config) {
        return width + ":" + height + ":" + config;
    }

    // Drops the larger half of the pooled bitmaps
    private final void evictHalf() {
        Set entrySet = this.entries.entrySet();
        Intrinsics.checkNotNullExpressionValue(entrySet, "<get-entries>(...)");
        // Sorting yields a separate list, so removing from the map inside the loop is allowed.
        // With 5 entries the 2 largest go; with 1 entry none do.
        for (Map.Entry entry : (List<Map.Entry>) CollectionsKt.take(CollectionsKt.sortedWith(entrySet, new AllocationComparator()), this.entries.size() / 2)) {
            this.entries.remove(entry.getKey());
            // An already recycled value is dropped without touching currentSizeBytes.
            if (!((Bitmap) entry.getValue()).isRecycled()) {
                this.currentSizeBytes -= ((Bitmap) entry.getValue()).getAllocationByteCount();
                ((Bitmap) entry.getValue()).recycle();
            }
        }
    }

    private final void trimToOneEntry() {
        trimToSize(1);
    }

    /**
     * Removes the first entry in iteration order until at most size remain, recycling each live
     * bitmap and subtracting its bytes; the isEmpty test also ends the loop for a negative size.
     */
    private final void trimToSize(int size) {
        while (this.entries.size() > size && !this.entries.isEmpty()) {
            Set entrySet = this.entries.entrySet();
            Intrinsics.checkNotNullExpressionValue(entrySet, "<get-entries>(...)");
            Object eldest = CollectionsKt.first(entrySet);
            Intrinsics.checkNotNullExpressionValue(eldest, "first(...)");
            Map.Entry entry = (Map.Entry) eldest;
            Bitmap bitmap = (Bitmap) this.entries.remove(entry.getKey());
            if (bitmap != null && !bitmap.isRecycled()) {
                this.currentSizeBytes -= bitmap.getAllocationByteCount();
                bitmap.recycle();
            }
        }
    }

    private final void updateTargetSize(int width, int height) {
        Pair currentTarget = this.targetSize;
        if (currentTarget != null) {
            int intValue = ((Number) currentTarget.component1()).intValue();
            int intValue2 = ((Number) currentTarget.component2()).intValue();
            float f = intValue;
            // Example: with a 1000x2000 target, a 1080x2000 request gives ratios 0.08 and 0 and
            // keeps the target, while 1100x2000 gives 0.10, which is not below 0.1, and resets it.
            // A zero target dimension gives an infinite or NaN ratio and always resets.
            float abs = Math.abs(width - intValue);
            float f2 = intValue2;
            float abs2 = Math.abs(height - intValue2);
            // Changes under 10% in both dimensions keep the current target
            if (abs / f < 0.1f && abs2 / f2 < 0.1f) {
                return;
            }
        }
        this.targetSize = TuplesKt.to(width, height);
        Iterable iterable = this.entries.values();
        Intrinsics.checkNotNullExpressionValue(iterable, "<get-values>(...)");
        // Recycling during iteration leaves the map unchanged, so the loop stays valid; the
        // recycled entries remain in the map until the removeIf below.
        for (Bitmap bitmap : (Iterable<Bitmap>) iterable) {
            if (!bitmap.isRecycled() && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
                this.currentSizeBytes -= bitmap.getAllocationByteCount();
                bitmap.recycle();
            }
        }
        // removeIf drops every entry whose bitmap is now recycled, including any that was recycled
        // before this call.
        Collection collection = this.entries.entrySet();
        Function1 filter = RecycledEntryFilter.INSTANCE;
        collection.removeIf(o -> (Boolean) filter.invoke(o));
    }

    /**
     * Returns a bitmap the caller owns. It is either a pooled one that exactly matches width,
     * height and config, erased to 0, or a new allocation, which may be smaller than requested
     * after repeated OutOfMemoryError.
     */
    public final Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap;
        Intrinsics.checkNotNullParameter(config, "config");
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            updateTargetSize(width, height);
            // The flag is not cleared here, so it applies to every request until onTrimMemory
            // resets it.
            if (this.trimPending) {
                trimToOneEntry();
            }
            String keyFor = keyFor(width, height, config);
            // Removing the entry rather than reading it means a hit leaves the pool; its bytes are
            // subtracted below.
            Bitmap pooled = (Bitmap) this.entries.remove(keyFor);
            // Any mismatch counts as a miss; a live mismatched bitmap is recycled and its bytes
            // subtracted so the total stays accurate.
            if (pooled == null || pooled.isRecycled() || pooled.getWidth() != width || pooled.getHeight() != height || pooled.getConfig() != config) {
                if (pooled != null && !pooled.isRecycled()) {
                    this.currentSizeBytes -= pooled.getAllocationByteCount();
                    pooled.recycle();
                }
                this.missCount++;
                // Usage is reported before allocating, so a failed allocation still shows in the
                // miss count.
                this.telemetry.recordPoolUsage(this.hitCount, this.missCount, this.entries.size());
                try {
                    bitmap = Bitmap.createBitmap(width, height, config);
                    Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(width, height, config)");
                } catch (OutOfMemoryError unused) {
                    // The first fallback frees the larger half of the pool and retries the same
                    // size once.
                    evictHalf();
                    try {
                        bitmap = Bitmap.createBitmap(width, height, config);
                        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(width, height, config)");
                    } catch (OutOfMemoryError retryError) {
                        // The second fallback empties the pool, requests a collection and
                        // allocates a half-size bitmap with each side floored at 100: 1080x1920
                        // becomes 540x960, 150x150 becomes 100x100, and 80x80 grows to 100x100. A
                        // third OutOfMemoryError reaches the caller, and finally still releases
                        // the lock.
                        clearEntries();
                        System.gc();
                        bitmap = Bitmap.createBitmap(Math.max(width / 2, 100), Math.max(height / 2, 100), config);
                        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(width, height, config)");
                    }
                }
            } else {
                this.hitCount++;
                // The hit bitmap now belongs to the caller, so its bytes leave the total.
                this.currentSizeBytes -= pooled.getAllocationByteCount();
                this.telemetry.recordPoolUsage(this.hitCount, this.missCount, this.entries.size());
                pooled.eraseColor(0);
                bitmap = pooled;
            }
            return bitmap;
        } finally {
            reentrantLock.unlock();
        }
    }

    public final void clear() {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            clearEntries();
            Unit unit = Unit.INSTANCE;
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * Takes ownership of the bitmap: it ends up either pooled under its key or recycled. An
     * already recycled bitmap is ignored, and nothing is reported for it.
     */
    public final void putBitmap(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            if (!bitmap.isRecycled()) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Bitmap.Config config = bitmap.getConfig();
                Intrinsics.checkNotNullExpressionValue(config, "getConfig(...)");
                String keyFor = keyFor(width, height, config);
                long allocationByteCount = bitmap.getAllocationByteCount();
                // The budget is fixed for this call from the target that the last getBitmap set.
                long computeMaxSizeBytes = computeMaxSizeBytes();
                // A bitmap already pooled under the same key is released so its bytes are not counted twice
                Bitmap previous = (Bitmap) this.entries.remove(keyFor);
                if (previous != null && !previous.isRecycled()) {
                    this.currentSizeBytes -= previous.getAllocationByteCount();
                    // Putting the same instance twice must not recycle the bitmap that is about to
                    // be stored.
                    if (previous != bitmap) {
                        previous.recycle();
                    }
                }
                // Evicts first-in-order entries until there is room for one more under maxEntries.
                while (this.entries.size() >= this.maxEntries && !this.entries.isEmpty()) {
                    Set entrySet = this.entries.entrySet();
                    Intrinsics.checkNotNullExpressionValue(entrySet, "<get-entries>(...)");
                    Object eldest = CollectionsKt.first(entrySet);
                    Intrinsics.checkNotNullExpressionValue(eldest, "first(...)");
                    Map.Entry entry = (Map.Entry) eldest;
                    Bitmap bitmap2 = (Bitmap) this.entries.remove(entry.getKey());
                    if (bitmap2 != null && !bitmap2.isRecycled()) {
                        this.currentSizeBytes -= bitmap2.getAllocationByteCount();
                        bitmap2.recycle();
                    }
                }
                // Then evicts until the new bytes fit. For example, with a 24 MB budget, 20 MB
                // pooled and an 8 MB bitmap, eviction continues until at most 16 MB remain.
                while (this.currentSizeBytes + allocationByteCount > computeMaxSizeBytes && !this.entries.isEmpty()) {
                    Set entrySet2 = this.entries.entrySet();
                    Intrinsics.checkNotNullExpressionValue(entrySet2, "<get-entries>(...)");
                    Object eldest2 = CollectionsKt.first(entrySet2);
                    Intrinsics.checkNotNullExpressionValue(eldest2, "first(...)");
                    Map.Entry entry2 = (Map.Entry) eldest2;
                    Bitmap bitmap3 = (Bitmap) this.entries.remove(entry2.getKey());
                    if (bitmap3 != null && !bitmap3.isRecycled()) {
                        this.currentSizeBytes -= bitmap3.getAllocationByteCount();
                        bitmap3.recycle();
                    }
                }
                // Even an empty pool fails here when the bitmap alone exceeds the budget or
                // maxEntries is 0 or less, so the bitmap is recycled instead of stored.
                if (this.currentSizeBytes + allocationByteCount > computeMaxSizeBytes || this.entries.size() >= this.maxEntries) {
                    bitmap.recycle();
                } else {
                    this.entries.put(keyFor, bitmap);
                    this.currentSizeBytes += allocationByteCount;
                }
                this.telemetry.recordPoolUsage(this.hitCount, this.missCount, this.entries.size());
            }
            Unit unit = Unit.INSTANCE;
        } finally {
            reentrantLock.unlock();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "newConfig");
    }

    @Override
    public void onLowMemory() {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            this.trimPending = true;
            this.telemetry.recordPoolTrim(this.currentSizeBytes / 1048576, this.maxSizeBytes / 1048576);
            clearEntries();
            Unit unit = Unit.INSTANCE;
        } finally {
            reentrantLock.unlock();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            boolean pending = true;
            if (level != 5) {
                if (level == 10 || level == 15) {
                    trimToOneEntry();
                } else if (level == 20 || level == 40 || level == 60 || level == 80) {
                    clearEntries();
                } else {
                    pending = false;
                }
            } else {
                trimToSize(1);
                pending = false;
            }
            this.trimPending = pending;
            // Unlike onLowMemory, the sizes are reported after trimming.
            this.telemetry.recordPoolTrim(this.currentSizeBytes / 1048576, this.maxSizeBytes / 1048576);
            Unit unit = Unit.INSTANCE;
        } finally {
            reentrantLock.unlock();
        }
    }
}
