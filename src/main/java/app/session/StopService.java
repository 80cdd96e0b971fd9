package app.session;

import kotlin.jvm.internal.Intrinsics;

/**
 * Command asking to stop with a session context, a manual flag, an optional crash log and a
 * skip-upload flag. Equality compares all four fields.
 */
public final class StopService extends SessionCommand {
    public final SessionContext sessionContext;
    public final boolean isManual;
    public final String crashLog;
    public final boolean skipUpload;

    public StopService(SessionContext sessionContext, boolean isManual, String crashLog, boolean skipUpload) {
        super();
        this.sessionContext = sessionContext;
        this.isManual = isManual;
        this.crashLog = crashLog;
        this.skipUpload = skipUpload;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof StopService)) {
            return false;
        } else {
            StopService command = (StopService)other;
            if (!Intrinsics.areEqual(this.sessionContext, command.sessionContext)) {
                return false;
            } else if (this.isManual != command.isManual) {
                return false;
            } else if (!Intrinsics.areEqual(this.crashLog, command.crashLog)) {
                return false;
            } else {
				return this.skipUpload == command.skipUpload;
            }
        }
    }

    /**
     * sessionContext is dereferenced, so this throws NullPointerException when it is null.
     * skipUpload's hash is added last without a further multiply by 31.
     */
    public final int hashCode() {
        return (HashCombiner.combineHash(HashHelper.combineHash(this.isManual, this.sessionContext.hashCode() * 31, 31), 31, this.crashLog) + Boolean.hashCode(this.skipUpload));
    }

    public final String toString() {
        return "StopService(sessionContext=" + this.sessionContext + ", isManual=" + this.isManual + ", crashLog=" + this.crashLog + ", skipUpload=" + this.skipUpload + ")";
    }
}
