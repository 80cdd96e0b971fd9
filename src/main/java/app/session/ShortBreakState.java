package app.session;

/**
 * Immutable state for short breaks: the configured and armed delays, when the app went to
 * background, and whether it stopped or paused for another app.
 */
public final class ShortBreakState {
    public final long configuredDelayMs;
    public final long armedDelayMs;
    public final long backgroundAtMs;
    public final boolean backgroundStopped;
    public final boolean pausedForAnotherApp;

    /**
     * Initial state: all delays and times are zero and both flags are false.
     */
    public ShortBreakState() {
        this(0L, 0L, 0L, false, false);
    }

    // Each set bit in mask keeps the corresponding value of state instead of the given one
    public static ShortBreakState copy(ShortBreakState state, long armedDelayMs, long backgroundAtMs,
            boolean backgroundStopped, boolean pausedForAnotherApp, int mask) {
        // No new configuredDelayMs is passed, so a clear bit 1 resets it to 0. Mask 3 keeps both
        // delays and takes the other three values from the arguments. Mask 0 zeroes
        // configuredDelayMs.
        long newConfiguredDelayMs = (mask & 1) != 0 ? state.configuredDelayMs : 0L;
        long newArmedDelayMs = (mask & 2) != 0 ? state.armedDelayMs : armedDelayMs;
        long newBackgroundAtMs = (mask & 4) != 0 ? state.backgroundAtMs : backgroundAtMs;
        boolean newBackgroundStopped = (mask & 8) != 0 ? state.backgroundStopped : backgroundStopped;
        boolean newPausedForAnotherApp = (mask & 0x10) != 0 ? state.pausedForAnotherApp : pausedForAnotherApp;
        return new ShortBreakState(newConfiguredDelayMs, newArmedDelayMs, newBackgroundAtMs, newBackgroundStopped,
                newPausedForAnotherApp);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ShortBreakState)) {
            return false;
        }
        ShortBreakState other = (ShortBreakState) o;
        if (configuredDelayMs != other.configuredDelayMs) {
            return false;
        }
        if (armedDelayMs != other.armedDelayMs) {
            return false;
        }
        if (backgroundAtMs != other.backgroundAtMs) {
            return false;
        }
        if (backgroundStopped != other.backgroundStopped) {
            return false;
        }
        return pausedForAnotherApp == other.pausedForAnotherApp;
    }

    /**
     * Fields are folded with multiplier 31 in the same order equals compares them.
     */
    @Override
    public final int hashCode() {
        int result = Long.hashCode(configuredDelayMs) * 31;
        int withArmed = HashUtil.combineHash(armedDelayMs, result, 31);
        int withBackgroundAt = HashUtil.combineHash(backgroundAtMs, withArmed, 31);
        int withStopped = HashHelper.combineHash(backgroundStopped, withBackgroundAt, 31);
        return Boolean.hashCode(pausedForAnotherApp) + withStopped;
    }

    @Override
    public final String toString() {
        return "ShortBreakState(configuredDelayMs=" + configuredDelayMs + ", armedDelayMs=" + armedDelayMs
                + ", backgroundAtMs=" + backgroundAtMs + ", backgroundStopped=" + backgroundStopped
                + ", pausedForAnotherApp=" + pausedForAnotherApp + ")";
    }

    public ShortBreakState(long configuredDelayMs, long armedDelayMs, long backgroundAtMs, boolean backgroundStopped,
            boolean pausedForAnotherApp) {
        this.configuredDelayMs = configuredDelayMs;
        this.armedDelayMs = armedDelayMs;
        this.backgroundAtMs = backgroundAtMs;
        this.backgroundStopped = backgroundStopped;
        this.pausedForAnotherApp = pausedForAnotherApp;
    }
}
