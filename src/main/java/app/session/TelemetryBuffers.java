/*
 * Holds two mutable lists, one for events and one for failures.
 */
package app.session;

import java.util.ArrayList;

public final class TelemetryBuffers {
    public final ArrayList events = new ArrayList();
    public final ArrayList failures = new ArrayList();
}
