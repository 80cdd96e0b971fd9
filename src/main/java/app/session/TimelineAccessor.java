/*
 * Read access to the event list held by a timeline repository.
 */
package app.session;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class TimelineAccessor {

    @NonNull
    public final SessionMarker timelineRepository;

    public TimelineAccessor(@NonNull final SessionMarker timelineRepository) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(timelineRepository, "timelineRepository");
        this.timelineRepository = timelineRepository;
    }

    @NonNull
    public final ArrayList getEvents() {
        // Returns the live list rather than a copy, so changes show through both ways. The
        // repository must be an EventBuffer, or a ClassCastException is thrown.
        return ((EventBuffer)timelineRepository).events;
    }
}
