package app.session;

import c9.l_2;

public final class LeaseGranted extends SessionEvent {

    public final StartLease lease;

    public LeaseGranted(StartLease lease) {
        super();
        l_2.e(lease, "lease");
        this.lease = lease;
    }

    /**
     * Only the lease takes part in equals and hashCode, so events granting equal leases compare
     * equal and hash alike.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LeaseGranted)) return false;
        LeaseGranted that = (LeaseGranted) other;
        if (!l_2.a(this.lease, that.lease)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = lease.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Granted(lease=" + lease + ')';
    }
}
