/*
 * An immutable snapshot pairing a Locator state, a short break state, a cancel intent and an epoch
 * number; the three object fields must be non-null, and equality, hashing and the text form cover
 * all four.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class LifecycleSnapshot {

    public final Locator state;

    public final ShortBreakState shortBreakState;

    public final SessionOutcome cancelIntent;

    public final long epoch;

    public LifecycleSnapshot(Locator state, ShortBreakState shortBreakState, SessionOutcome cancelIntent, long epoch) {
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(shortBreakState, "shortBreakState");
        Intrinsics.checkNotNullParameter(cancelIntent, "cancelIntent");
        this.state = state;
        this.shortBreakState = shortBreakState;
        this.cancelIntent = cancelIntent;
        this.epoch = epoch;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LifecycleSnapshot)) {
            return false;
        }
        LifecycleSnapshot lifecycleSnapshot = (LifecycleSnapshot) obj;
        if (!Intrinsics.areEqual(this.state, lifecycleSnapshot.state)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.shortBreakState, lifecycleSnapshot.shortBreakState)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cancelIntent, lifecycleSnapshot.cancelIntent)) {
            return false;
        }
        // Two snapshots with the same three states but different epochs are not equal, so the
        // epoch tells otherwise identical states apart.
        return this.epoch == lifecycleSnapshot.epoch;
    }

    @Override
    public final int hashCode() {
        int iHashCode = this.state.hashCode() * 31;
        int iHashCode2 = (this.shortBreakState.hashCode() + iHashCode) * 31;
        int iHashCode3 = (this.cancelIntent.hashCode() + iHashCode2) * 31;
        // The result is ((stateHash*31 + shortBreakHash)*31 + cancelHash)*31 +
        // Long.hashCode(epoch); with hashes 1, 2 and 3 and epoch 0 this gives ((31+2)*31+3)*31 =
        // 31806.
        return Long.hashCode(this.epoch) + iHashCode3;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LifecycleSnapshot(state=");
        sb.append(this.state);
        sb.append(", shortBreakState=");
        sb.append(this.shortBreakState);
        sb.append(", cancelIntent=");
        sb.append(this.cancelIntent);
        sb.append(", epoch=");
        return StringAppender.appendLongAndChar(sb, this.epoch, ')');
    }
}
