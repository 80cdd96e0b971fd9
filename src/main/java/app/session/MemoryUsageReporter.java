/*
 * Stores a value divided by 1024 into its stats object's memoryKb field.
 */
package app.session;

import com.uxcam.datamodel.MemoryStats;

public final class MemoryUsageReporter {
    public final MemoryStats stats = new MemoryStats();

    public final void setMemoryKb(long used) {
        this.stats.memoryKb = ((double) used) / 1024.0d;
    }
}
