package app.autofill;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.ranges.RangesKt;

/**
 * All counters are static atomics, so concurrent record calls add up without losing increments.
 */
public final class ScanStats {
    public static final ScanStats INSTANCE = new ScanStats();

    private static final AtomicInteger sampleCount = new AtomicInteger(0);
    private static final AtomicLong totalTimeMillis = new AtomicLong(0L);
    private static final AtomicLong totalTimeNanos = new AtomicLong(0L);
    private static final AtomicInteger totalEditTexts = new AtomicInteger(0);
    private static final AtomicInteger totalRetries = new AtomicInteger(0);
    private static final AtomicInteger totalSkipped = new AtomicInteger(0);
    private static final AtomicInteger totalHits = new AtomicInteger(0);
    private static final AtomicInteger scanCount = new AtomicInteger(0);
    private static final AtomicInteger totalSensitiveFields = new AtomicInteger(0);
    private static final AtomicInteger overflowScans = new AtomicInteger(0);
    private static final AtomicInteger overflowEditTexts = new AtomicInteger(0);

    private ScanStats() {}

    // The averages are computed here but not passed on anywhere.
    public final void report() {
        int count = sampleCount.get();
        // Returning early here means the per-sample divisions below never divide by zero.
        if (count == 0) {
            return;
        }
        long avgMillis = totalTimeMillis.get() / count;
        int avgEditTexts = totalEditTexts.get() / count;
        if (count > 0) {
            long avgNanos = totalTimeNanos.get() / count;
        }
        if (count > 0) {
            int skippedAvg = totalSkipped.get() / count;
        }
        if (count > 0) {
            int retryAvg = totalRetries.get() / count;
        }
        int safeScanCount = RangesKt.coerceAtLeast(scanCount.get(), 1);
        int avgSensitiveFields = totalSensitiveFields.get() / safeScanCount;
        int avgHits = totalHits.get() / safeScanCount;
        int overflowCount = overflowScans.get();
        if (overflowCount > 0) {
            overflowEditTexts.get();
            overflowScans.get();
        }
    }

    public final void recordLimit(int editTextCount, int limit) {
    }

    public final void recordScan(
            CaptureRequest request,
            int remaining,
            int skipped,
            int retries
    ) {
        scanCount.incrementAndGet();
        totalSensitiveFields.addAndGet(skipped);
        totalHits.addAndGet(retries);
    }

    public final void recordTiming(long elapsed, int editTextCount) {
        // Each timing sample adds its elapsed milliseconds and its EditText count. Report divides
        // these totals by sampleCount.
        sampleCount.incrementAndGet();
        totalTimeMillis.addAndGet(elapsed);
        totalEditTexts.addAndGet(editTextCount);
        // A report runs on every hundredth recorded sample, for example the 100th and 200th calls.
        if (sampleCount.get() % 100 == 0) {
            report();
        }
    }

    public final void onScanFinished(
            CaptureRequest request,
            int remaining,
            int skipped
    ) {
    }
}
