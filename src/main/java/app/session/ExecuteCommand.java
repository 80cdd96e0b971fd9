/*
 * Immutable value record for a command on an item with a required local id, an optional backend
 * id, a cancellation reason, three flags and a start time. The constructor rejects a null localId
 * or cancelReason, while backendId may be null. equals compares all seven fields and hashCode
 * folds the same seven, so equal records always hash equally; toString prints them as
 * Execute(...).
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class ExecuteCommand extends BaseRecord2 {
    public final String localId;
    public final String backendId;
    public final BackgroundReason cancelReason;
    public final boolean isCurrent;
    public final boolean requiresStopBarrier;
    public final boolean isVerifying;
    public final long startTime;

    /**
     * @param localId Local ID
     * @param backendId Backend ID
     * @param cancelReason Reason for cancellation
     * @param isCurrent Is current
     * @param requiresStopBarrier Requires stop barrier
     * @param isVerifying Is verifying
     * @param startTime Start time
     */
    public ExecuteCommand(String localId, String backendId, BackgroundReason cancelReason, boolean isCurrent, boolean requiresStopBarrier, boolean isVerifying, long startTime) {
        super();
        Intrinsics.checkNotNullParameter(localId, "localId");
        Intrinsics.checkNotNullParameter(cancelReason, "cancelReason");
        this.localId = localId;
        this.backendId = backendId;
        this.cancelReason = cancelReason;
        this.isCurrent = isCurrent;
        this.requiresStopBarrier = requiresStopBarrier;
        this.isVerifying = isVerifying;
        this.startTime = startTime;
    }

    public final int hashCode() {
        // Each step adds the next field's hash and multiplies by 31; a localId of "a" (hash 97)
        // gives 3007 before backendId is added.
        int result = this.localId.hashCode() * 31;
        String backendId = this.backendId;
        // A null backendId contributes 0.
        result = (result + (backendId != null ? backendId.hashCode() : 0)) * 31;
        result = (this.cancelReason.hashCode() + result) * 31;
        // The three flags are folded in field order through HashHelper.combineHash with the same
        // multiplier.
        result = HashHelper.combineHash(this.isCurrent, result, 31);

        result = HashHelper.combineHash(this.requiresStopBarrier, result, 31);

        result = HashHelper.combineHash(this.isVerifying, result, 31);

        // startTime is added last with no further multiply.
        return Long.hashCode(this.startTime) + result;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ExecuteCommand)) {
            return false;
        } else {
            ExecuteCommand command = (ExecuteCommand) other;
            if (!Intrinsics.areEqual(this.localId, command.localId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.backendId, command.backendId)) {
                return false;
            } else if (this.cancelReason != command.cancelReason) {
                return false;
            } else if (this.isCurrent != command.isCurrent) {
                return false;
            } else if (this.requiresStopBarrier != command.requiresStopBarrier) {
                return false;
            } else if (this.isVerifying != command.isVerifying) {
                return false;
            } else {
                return this.startTime == command.startTime;
            }
        }
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder().append("Execute(localId=").append(this.localId).append(", backendId=").append(this.backendId).append(", cancelReason=").append(this.cancelReason).append(", isCurrent=").append(this.isCurrent).append(", requiresStopBarrier=").append(this.requiresStopBarrier).append(", isVerifying=").append(this.isVerifying).append(", startTime=").append(this.startTime).append(')');
        return sb.toString();
    }
}
