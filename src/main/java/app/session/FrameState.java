package app.session;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Shared state for frame emission.
 * 
 * <p>Holds the remaining frame count, the next frame timestamp and the
 * base timestamp, together with the timer and sink in use.
 * 
 */
public final class FrameState {
    public final AtomicInteger framesRemaining;
    public final AtomicLong nextTimestampNs;
    public final long baseTimestampNs;
    public final TimeListener timer;
    public final TimeMapper sink;

    public FrameState(AtomicInteger framesRemaining,
                      AtomicLong nextTimestampNs,
                      long baseTimestampNs,
                      TimeListener timer,
                      TimeMapper sink) {
        // The two shared counters are required; timer and sink may be null.
        Objects.requireNonNull(framesRemaining, "framesRemaining");
        Objects.requireNonNull(nextTimestampNs, "nextTimestampNs");
        this.framesRemaining = framesRemaining;
        this.nextTimestampNs = nextTimestampNs;
        // The base timestamp is fixed, while the next timestamp and remaining count change through
        // their atomics.
        this.baseTimestampNs = baseTimestampNs;
        this.timer = timer;
        this.sink = sink;
    }
}
