/*
 * Value-style SessionConfigCommand holding one delay in milliseconds; equality and hashing depend
 * on that delay alone.
 */
package app.session;

import androidx.annotation.NonNull;

public final class ShortBreakConfig extends SessionConfigCommand {

    public final long delayMs;

    public ShortBreakConfig(long delayMs) {
        this.delayMs = delayMs;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ShortBreakConfig)) {
            return false;
        } else {
            ShortBreakConfig config = (ShortBreakConfig) other;
            if (delayMs != config.delayMs) {
                return false;
            } else {
                return true;
            }
        }
    }

    public int hashCode() {
        // Long.hashCode folds the high and low 32 bits, so equal delays always hash alike.
        return Long.hashCode(delayMs);
    }

    @NonNull
    public String toString() {
        return StringAppender.appendLongAndChar(new StringBuilder("ConfigureShortBreak(delayMs="), delayMs, ')');
    }
}
