/*
 * Task that zeroes the watchdog's elapsed time, clears its reported flag, and stores the
 * wall-clock time since its last tick as blockedMs.
 */
package app.session;

public final class ResetRunnable implements Runnable {
    public final AnrWatchdog watchdog;

    public ResetRunnable(AnrWatchdog anrWatchdog) {
        this.watchdog = anrWatchdog;
    }

    @Override
    public final void run() {
        AnrWatchdog anrWatchdog = this.watchdog;
        anrWatchdog.elapsedMs = 0L;
        anrWatchdog.anrReported = false;
        anrWatchdog.blockedMs = System.currentTimeMillis() - this.watchdog.lastTickMs;
    }
}
