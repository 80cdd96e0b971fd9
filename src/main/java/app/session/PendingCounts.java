/*
 * Immutable holder for three counts: sessions, videos and debug logs. equals, hashCode and
 * toString are each built from all three counts.
 */
package app.session;

public final class PendingCounts {
    public final int debugLogs;
    public final int sessions;
    public final int videos;

    /**
     * The arguments come in the order sessions, videos, debugLogs, which differs from the order in
     * which the fields are declared.
     */
    public PendingCounts(int sessions, int videos, int debugLogs) {
        this.sessions = sessions;
        this.videos = videos;
        this.debugLogs = debugLogs;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingCounts)) {
            return false;
        }
        PendingCounts pendingCounts = (PendingCounts) obj;
        return this.sessions == pendingCounts.sessions && this.videos == pendingCounts.videos && this.debugLogs == pendingCounts.debugLogs;
    }

    @Override
    public int hashCode() {
        // Example: sessions 1, videos 2, debugLogs 3 give ((1·31)+2)·31+3 = 1026.
        return (((Integer.hashCode(this.sessions) * 31) + Integer.hashCode(this.videos)) * 31) + Integer.hashCode(this.debugLogs);
    }

    @Override
    public String toString() {
        return "PendingCounts(sessions=" + this.sessions + ", videos=" + this.videos + ", debugLogs=" + this.debugLogs + ")";
    }
}
