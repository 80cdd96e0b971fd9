/*
 * Holds the timeline, screen, parsing, zoom, video-alignment and tag collaborators, all required
 * non-null, and exposes reset to clear recorded state. reset first appends the upload queue's new,
 * stale and previous items to the shared session state. If any labels were ignored, it then
 * rebuilds the ignore list from the merged items. Finally it empties the event buffers of the
 * timeline repository and the screen store. Of the six collaborators, reset uses only
 * screenTagManager, timelineRepository and screenTimelineStore.
 */
package app.session;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import kotlin.jvm.internal.Intrinsics;

public final class TimelineManager {
    public final SessionMarker timelineRepository;
    public final TimelineAccessor screenTimelineStore;
    public final TimelineDataJsonParser timelineDataJSONParser;
    public final ZoomState timelineDataViewTimeGenerator;
    public final SessionTimeline videoTimelineAligner;
    public final ScreenTagManager screenTagManager;

    /**
     * @param timelineRepository Repository for timeline data
     * @param screenTimelineStore Store for screen timeline
     * @param timelineDataJSONParser Parser for timeline data
     * @param timelineDataViewTimeGenerator Generator for view times
     * @param videoTimelineAligner Aligner for video timeline
     * @param screenTagManager Manager for screen tags
     */
    public TimelineManager(SessionMarker timelineRepository, TimelineAccessor screenTimelineStore, TimelineDataJsonParser timelineDataJSONParser, ZoomState timelineDataViewTimeGenerator, SessionTimeline videoTimelineAligner, ScreenTagManager screenTagManager) {
        super();
        Intrinsics.checkNotNullParameter(timelineRepository, "timelineRepository");
        Intrinsics.checkNotNullParameter(screenTimelineStore, "screenTimelineStore");
        Intrinsics.checkNotNullParameter(timelineDataJSONParser, "timelineDataJSONParser");
        Intrinsics.checkNotNullParameter(timelineDataViewTimeGenerator, "timelineDataViewTimeGenerator");
        Intrinsics.checkNotNullParameter(videoTimelineAligner, "videoTimelineAligner");
        Intrinsics.checkNotNullParameter(screenTagManager, "screenTagManager");
        this.timelineRepository = timelineRepository;
        this.screenTimelineStore = screenTimelineStore;
        this.timelineDataJSONParser = timelineDataJSONParser;
        this.timelineDataViewTimeGenerator = timelineDataViewTimeGenerator;
        this.videoTimelineAligner = videoTimelineAligner;
        this.screenTagManager = screenTagManager;
    }

    public final void reset() {
        // The queue's stateHolder is cast to SessionState on each use; a holder of another type
        // makes the cast throw ClassCastException.
        UploadQueue queue = this.screenTagManager.uploadQueue;

        ArrayList deferred = queue.newItems;
        SessionState state = (SessionState) queue.stateHolder;
        Intrinsics.checkNotNullParameter(deferred, "screenTagName");
        // New items are appended to currentItems; addAll keeps duplicates already present.
        state.currentItems.addAll(deferred);

        ArrayList pending = queue.staleItems;
        state = (SessionState) queue.stateHolder;
        Intrinsics.checkNotNullParameter(pending, "screenTagName");
        // Stale items are appended to pendingItems.
        state.pendingItems.addAll(pending);

        ArrayList retry = queue.previousItems;
        state = (SessionState) queue.stateHolder;
        Intrinsics.checkNotNullParameter(retry, "screenTagName");
        // Previous items are appended to initialItems.
        state.initialItems.addAll(retry);

        HashMap ignoredSessionMap = ((SessionState) queue.stateHolder).ignoredLabels;
        Intrinsics.checkNotNull(ignoredSessionMap);
        // This runs after the three merges, so the list below includes the items just appended;
        // with no ignored labels the ignore lists are left untouched.
        if (!ignoredSessionMap.isEmpty()) {
            state = (SessionState) queue.stateHolder;
            state.ignoredItems.clear();
            state.ignoredLabels.clear();
            // Items are collected in pending, current, initial order and the combined list is
            // passed to addToIgnoreList after both ignore collections are cleared.
            ArrayList list = new ArrayList();
            ArrayList sessions = ((SessionState) queue.stateHolder).pendingItems;
            Intrinsics.checkNotNull(sessions);
            list.addAll(sessions);
            sessions = ((SessionState) queue.stateHolder).currentItems;
            Intrinsics.checkNotNull(sessions);
            list.addAll(sessions);
            sessions = ((SessionState) queue.stateHolder).initialItems;
            Intrinsics.checkNotNull(sessions);
            list.addAll(sessions);
            queue.addToIgnoreList(list);
        }

        // The timeline repository must be an EventBuffer; the two event lists are emptied in
        // place.
        EventBuffer buffer = (EventBuffer) this.timelineRepository;
        buffer.trackedEvents.clear();
        buffer.screenEvents.clear();
        buffer = (EventBuffer) this.timelineRepository;
        // The JSON arrays are replaced with new empty arrays rather than emptied.
        buffer.eventsJson = new JSONArray();
        buffer = (EventBuffer) this.timelineRepository;
        buffer.gesturesJson = new JSONArray();
        // The screen store's own repository is also cast to EventBuffer, and only its events list
        // is cleared.
        buffer = (EventBuffer) this.screenTimelineStore.timelineRepository;
        buffer.events.clear();
    }
}
