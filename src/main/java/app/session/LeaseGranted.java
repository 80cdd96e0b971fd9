/*
 * Event that carries one non-null StartLease. Equality, hash code and text form depend on that
 * lease alone, so events with equal leases compare equal.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class LeaseGranted extends SessionEvent {

    public final StartLease lease;

    public LeaseGranted(StartLease lease) {
        super();
        Intrinsics.checkNotNullParameter(lease, "lease");
        this.lease = lease;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LeaseGranted)) return false;
        LeaseGranted that = (LeaseGranted) other;
        if (!Intrinsics.areEqual(this.lease, that.lease)) return false;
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
