/*
 * Background thread that checks whether the main thread keeps up. Each pass adds the interval to
 * elapsedMs, posts tickTask to the main looper when the counter starts at zero, then sleeps. If
 * the counter is still non-zero after the sleep, a dump of the main thread is captured into
 * lastAnr. Once blockedMs passes thresholdMs, the listener receives that dump, unless a debugger
 * is attached.
 */
package app.session;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.uxcam.screenaction.log.Verbose;

public final class AnrWatchdog extends Thread {
    public AnrListener listener;
    public volatile long elapsedMs = 0L;
    /**
     * While this is true, later passes capture no new dump.
     */
    public volatile boolean anrReported = false;
    public final int intervalMs;
    public final int thresholdMs;
    public long lastTickMs = 0L;
    /**
     * Compared with thresholdMs after each sleep; run() only ever sets it back to zero.
     */
    public long blockedMs = 0L;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ResetRunnable tickTask = new ResetRunnable(this);
    public boolean running = true;
    /**
     * Static, so it holds the latest capture (thread list and top of stack) shared across watchdog
     * instances.
     */
    public static Pair lastAnr;

    public AnrWatchdog(int intervalMs, int thresholdMs) {
        this.intervalMs = intervalMs;
        this.thresholdMs = thresholdMs;
        listener = DEFAULT_LISTENER;
    }

    @Override
    public void run() {
        this.setName("|ANR-Ticker|");

        long interval = intervalMs;
        boolean firstTick;
        while (!isInterrupted() && running) {
            // A zero counter means the previous tick was handled, so a new one must be posted.
            firstTick = (elapsedMs == 0L);

            elapsedMs = elapsedMs + interval;
            if (firstTick) {
                // the posted task resets the counter once the main thread runs it
                lastTickMs = System.currentTimeMillis();
                mainHandler.post(tickTask);
            }

            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                // Interruption ends the thread at once, with no final check.
                return;
            }

            // A counter still non-zero after a full sleep means the posted tick has not run on the
            // main thread yet.
            if (elapsedMs != 0L && !anrReported) {
                anrReported = true;
                ParsedThreads watchdogParsing = ThreadDumps.capture("main", true);
                lastAnr = new Pair(watchdogParsing.threads, watchdogParsing.topOfStack);
                Verbose.debugD("anr error found:: " + lastAnr, Verbose.LogTag.DEFAULT);
            }

            // Strict comparison: with thresholdMs 5000, a blockedMs of 5000 does not fire and 5001
            // does.
            if (thresholdMs < blockedMs) {
                // With a debugger connected or awaited, only the flag is set and the listener is
                // skipped.
                if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
                    anrReported = true;
                } else {
                    Verbose.debugD("anr listener called", Verbose.LogTag.DEFAULT);
                    listener.onAnrDetected(lastAnr, this.blockedMs);

                    interval = intervalMs;
                    anrReported = true;
                    // After zeroing, the listener fires again only once blockedMs again exceeds
                    // thresholdMs.
                    blockedMs = 0L;
                }
            }
        }
    }

    public static final DefaultAnrListener DEFAULT_LISTENER = new DefaultAnrListener();


}
