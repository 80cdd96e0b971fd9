package app.session;

import kotlin.jvm.internal.Intrinsics;

/**
 * Session state that holds the context of the session whose service is starting.
 */
public final class ServiceStarting extends Locator {
    public final SessionContext sessionContext;

    public ServiceStarting(SessionContext sessionContext) {
        super();
        this.sessionContext = sessionContext;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ServiceStarting)) {
            return false;
        }
        ServiceStarting other = (ServiceStarting) o;
        if (!Intrinsics.areEqual(sessionContext, other.sessionContext)) {
            return false;
        }
        return true;
    }

    /**
     * A null sessionContext throws NullPointerException here.
     */
    @Override
    public final int hashCode() {
        return sessionContext.hashCode();
    }

    /**
     * Prints only the session id, not the whole context.
     */
    @Override
    public final String toString() {
        return StringAppendUtils.append(new StringBuilder("ServiceStarting(session="), sessionContext.localSessionId, ')');
    }
}
