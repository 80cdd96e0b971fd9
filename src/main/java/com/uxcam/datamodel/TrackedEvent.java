package com.uxcam.datamodel;

import java.util.Map;

/**
 * An event on the session's timeline: its name, time (seconds since the session started), the
 * screen it happened on ("" until the first screen is tagged), whether the SDK itself logged it,
 * and its parameters.
 */
public final class TrackedEvent {
    public final String name;
    public final float time;
    public String screen;
    public final boolean internal;
    public final Map params;

    public TrackedEvent(String name, float time, String screen, boolean internal, Map params) {
        this.name = name;
        this.time = time;
        this.screen = screen;
        this.internal = internal;
        this.params = params;
    }

    @Override
    public String toString() {
        return "TrackedEvent(name=" + name + ", time=" + time + ", screen=" + screen + ", params=" + params + ")";
    }
}
