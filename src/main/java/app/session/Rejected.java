/*
 * Session event carrying a rejection reason; equality and hashing depend only on that reason.
 */
package app.session;

import java.util.Objects;

public final class Rejected extends SessionEvent {

    public final String reason;
    public Rejected(String reason) {
        this.reason = reason;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Rejected)) return false;

        Rejected that = (Rejected) o;
        // Objects.equals treats two null reasons as equal.
        return Objects.equals(reason, that.reason);
    }

    @Override
    public int hashCode() {
        return reason.hashCode();
    }

    @Override
    public String toString() {
        return "Rejected(reason=" + reason + ')';
    }
}
