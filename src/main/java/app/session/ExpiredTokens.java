package app.session;

import kotlin.jvm.internal.Intrinsics;

/**
 * Token state that carries the reason the tokens expired.
 */
public final class ExpiredTokens extends TokenState {
    public final String reason;

    public ExpiredTokens(String reason) {
        super();
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExpiredTokens)) {
            return false;
        }
        ExpiredTokens other = (ExpiredTokens) o;
        if (!Intrinsics.areEqual(reason, other.reason)) {
            return false;
        }
        return true;
    }

    /**
     * A null reason throws NullPointerException here, so reason must be set.
     */
    @Override
    public final int hashCode() {
        return reason.hashCode();
    }

    @Override
    public final String toString() {
        return new StringBuilder("ExpiredTokens(reason=").append(reason).append(')').toString();
    }
}
