package app.session;

/**
 * Session event recording an elapsed time and a configured delay in milliseconds, with value
 * equality over both.
 */
public final class ResumeShortBreak extends SessionEvent {
    public final long configuredDelayMs;
    public final long elapsedMs;

    /**
     * The arguments come elapsed time first, then configured delay, which is the reverse of the
     * field declaration order.
     */
    public ResumeShortBreak(long elapsedMs, long configuredDelayMs) {
        this.elapsedMs = elapsedMs;
        this.configuredDelayMs = configuredDelayMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResumeShortBreak)) {
            return false;
        }
        ResumeShortBreak resumeShortBreak = (ResumeShortBreak) obj;
        if (this.elapsedMs != resumeShortBreak.elapsedMs) {
            return false;
        }
        return this.configuredDelayMs == resumeShortBreak.configuredDelayMs;
    }

    @Override
    public final int hashCode() {
        // Uses the usual multiplier of 31: elapsed 1 and delay 2 give 2 + 1 * 31 = 33, while the
        // swapped pair gives 1 + 2 * 31 = 63.
        return Long.hashCode(this.configuredDelayMs) + (Long.hashCode(this.elapsedMs) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("ResumeShortBreak(elapsedMs=");
        builder.append(this.elapsedMs);
        builder.append(", configuredDelayMs=");
        // StringAppender adds the delay and the closing parenthesis to produce the final text.
        return StringAppender.appendLongAndChar(builder, this.configuredDelayMs, ')');
    }
}
