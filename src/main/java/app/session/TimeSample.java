/*
 * Immutable record of a real time, an encoded time and an offset, all in milliseconds, with
 * equality by value over all three fields.
 */
package app.session;

public final class TimeSample {
    public final long encodedTimeMs;
    public final long offsetMs;
    public final long realTimeMs;

    /**
     * The constructor order is realTimeMs, encodedTimeMs, offsetMs. All three are longs, so
     * swapped arguments still compile.
     */
    public TimeSample(long realTimeMs, long encodedTimeMs, long offsetMs) {
        this.realTimeMs = realTimeMs;
        this.encodedTimeMs = encodedTimeMs;
        this.offsetMs = offsetMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimeSample)) {
            return false;
        }
        TimeSample timeSample = (TimeSample) obj;
        if (this.realTimeMs != timeSample.realTimeMs) {
            return false;
        }
        if (this.encodedTimeMs != timeSample.encodedTimeMs) {
            return false;
        }
        return this.offsetMs == timeSample.offsetMs;
    }

    @Override
    public final int hashCode() {
        // Hashes the same three fields that equals compares, so equal samples hash equally.
        return Long.hashCode(this.offsetMs) + HashUtil.combineHash(this.encodedTimeMs, Long.hashCode(this.realTimeMs) * 31, 31);
    }

    @Override
    public final String toString() {
        // Printed as Sample(...), not TimeSample.
        return StringAppender.appendLongAndChar(new StringBuilder("Sample(realTimeMs=").append(this.realTimeMs).append(", encodedTimeMs=").append(this.encodedTimeMs).append(", offsetMs="), this.offsetMs, ')');
    }
}
