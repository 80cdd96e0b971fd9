/*
 * Decides whether an activity's screen gets tagged and under what name, then records the tag in
 * the timeline, the screen listener and the interval tracker. Lifecycle callbacks for focus,
 * resume, destroy, and session start and end keep the activity tracker and screen state current.
 * tagScreen first asks the eligibility checker; a refused request may be queued and is replayed
 * when the session starts or when that activity gains window focus. A granted request resolves a
 * name, skips repeats for the same activity, drives the timeline, then updates state. Activities
 * are keyed by System.identityHashCode, and session end keeps the front activity and its name so
 * they can be retagged at the next start.
 */
package app.session;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.AppContext;
import app.occlusion.OcclusionSnapshot;
import app.orientation.UXCamHelper;
import app.screenaction.module.ScreenActionModule;
import app.util.ActivityHelper;
import com.uxcam.datamodel.DataModelConfig;
import com.uxcam.datamodel.TrackedEvent;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class ScreenTaggingCoordinator implements ScreenTagger2 {
    public final AnalyticsEventBuilder sdkEventLogger;
    /**
     * Holds tracked activity ids in listeners, each activity's last known window focus in
     * keyedListeners, and the front activity as a weak owner.
     */
    public final WeakListenerRegistry activityTracker = new WeakListenerRegistry();
    /**
     * Per-session queue of deferred requests, plus per-activity maps of requested, tagged and
     * manual names, the current decision and the session start time.
     */
    public final ScreenState screenState = new ScreenState();
    public final Placeholder nameResolver = new Placeholder();
    public final RecordingEligibilityChecker sessionGate;
    public final TimelineSink timelineSink;
    /**
     * Read once from a JVM system property at construction; when true, skip and tag traces are
     * printed to standard output.
     */
    public final boolean debugEnabled = Boolean.getBoolean("uxcam.tag.debug");
    /**
     * Holds the start time given to onSessionStart, or the end time after onSessionEnd; requestTag
     * stamps it onto each new request.
     */
    public long lastStartTime;
    /**
     * True between onSessionStart and onSessionEnd; the eligibility checker receives it on every
     * evaluation.
     */
    public boolean started;

    public ScreenTaggingCoordinator(Disposable timelineHandler, PendingMarker sessionRepository, AnalyticsEventBuilder sdkEventLogger, SessionComponents sessionHolder) {
        this.sdkEventLogger = sdkEventLogger;
        this.sessionGate = new RecordingEligibilityChecker(sessionRepository);
        this.timelineSink = new TimelineSink(timelineHandler, sdkEventLogger, sessionHolder);
    }

    /**
     * Takes one request through the gate, name resolution, the duplicate check and recording.
     * Returns a SkippedOutcome with a reason, or a ScreenLoadSuccess.
     */
    public final SessionEvent3 tagScreen(ScreenTagRequest screenTagRequest) {
        Activity activity = (Activity) screenTagRequest.activityRef.get();
        // A cleared weak reference means the activity is gone, so this returns without touching
        // any state.
        if (activity == null) {
            return new SkippedOutcome(SkipReason2.CONFIGURATION_CHANGING, "Activity reference lost");
        }
        GateResult gateResult = this.sessionGate.evaluate(activity, screenTagRequest, this.activityTracker, this.screenState, this.started);
        if (!gateResult.allowed) {
            SkipReason2 skipReason = gateResult.reason;
            int activityId = System.identityHashCode(activity);
            switch (skipReason.ordinal()) {
                // Ordinals 0 and 1 (SDK not initialized, session inactive) queue the request for
                // replay and mark the activity as tracked, focused and in front.
                case 0:
                case 1:
                    this.screenState.enqueue(screenTagRequest);
                    WeakListenerRegistry tracker = this.activityTracker;
                    tracker.listeners.add(System.identityHashCode(activity));
                    tracker.owner = new WeakReference<>(activity);
                    tracker.keyedListeners.put(System.identityHashCode(activity), Boolean.TRUE);
                    tracker.owner = new WeakReference<>(activity);
                    break;
                // These reasons drop the request without queueing it.
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    break;
                // Ordinal 4 (no window focus) only queues the request; onWindowFocusChanged
                // replays it when this activity gains focus.
                case 4:
                    this.screenState.enqueue(screenTagRequest);
                    break;
                default:
                    break;
            }
            ScreenMode screenMode = screenTagRequest.mode;
            // A nonblank MANUAL or AUTO_FRAGMENT name is remembered even when skipped. A later tag
            // of this activity then prefers it, and a focus gain triggers an auto tag.
            if ((screenMode == ScreenMode.MANUAL || screenMode == ScreenMode.AUTO_FRAGMENT) && screenTagRequest.providedName != null && !StringsKt.isBlank(screenTagRequest.providedName)) {
                this.screenState.requestNames.put(activityId, screenTagRequest.providedName);
            }
            // Detail text chosen by the skip reason's ordinal
            String detail;
            // Ordinals 5, 6, 8, 9 and any above 10 fall back to the reason's own text.
            switch (skipReason.ordinal()) {
                case 0:
                    detail = "SDK not initialized";
                    break;
                case 1:
                    detail = "Session inactive";
                    break;
                case 2:
                    detail = "Session epoch mismatch";
                    break;
                case 3:
                    detail = "Activity not resumed";
                    break;
                case 4:
                    detail = "Activity lacks window focus";
                    break;
                case 7:
                    detail = "Debounced";
                    break;
                case 10:
                    detail = "Activity changing configurations";
                    break;
                default:
                    detail = "Skipped: " + skipReason;
                    break;
            }
            String traceMessage = "Skip mode=" + screenTagRequest.mode + " reason=" + skipReason + " detail=" + detail;
            if (this.debugEnabled) {
                String strFormat = "[ScreenTaggingCoordinator] " + traceMessage;
                System.out.println((Object) strFormat);
            }
            return new SkippedOutcome(skipReason, detail);
        }
        int requestActivityId = System.identityHashCode(activity);
        // A name remembered from an earlier skipped request outranks this request's own name;
        // blank stored entries count as absent.
        String name = (String) this.screenState.requestNames.get(requestActivityId);
        if (name == null || StringsKt.isBlank(name)) {
            name = null;
        }
        String manualName = (String) this.screenState.manualNames.get(requestActivityId);
        if (manualName == null || StringsKt.isBlank(manualName)) {
            manualName = null;
        }
        boolean autoTaggingEnabled = true;
        try {
            // Creates the process-wide ServiceLocator from the app context and the screen action
            // module on first need.
            if (ServiceLocator.instance == null) {
                ServiceLocator.instance = new ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance());
            }
            ServiceLocator serviceLocator = ServiceLocator.instance;
            autoTaggingEnabled = serviceLocator.getConfigRepository().getConfig().isAutomaticScreenNameTaggingEnabled();
        } catch (Exception e) {
            // keeps the default of enabled
        }
        // Fallback order: the request's nonblank name, then for AUTO the activity's stored manual
        // name, then "unknown" when AUTO naming is off, and otherwise the simple class name. For
        // example, an unnamed AUTO request on an activity once tagged manually as Cart gets Cart.
        if (name == null) {
            String providedName = screenTagRequest.providedName;
            if (providedName != null && !StringsKt.isBlank(providedName)) {
                name = screenTagRequest.providedName;
            } else {
                ScreenMode mode = screenTagRequest.mode;
                if (mode == ScreenMode.AUTO && manualName != null) {
                    name = manualName;
                } else if (mode == ScreenMode.AUTO && !autoTaggingEnabled) {
                    name = "unknown";
                } else {
                    name = activity.getClass().getSimpleName();
                }
            }
        }
        // Only the class-name fallback can be empty here (an anonymous activity class has an empty
        // simple name), and that case ends as BLANK_NAME.
        String trimmedName = StringsKt.trim((CharSequence) name).toString();
        final ResolvedName resolvedNameResolve;
        if (trimmedName.length() == 0) {
            resolvedNameResolve = null;
        } else {
            ScreenMode mode = screenTagRequest.mode;
            resolvedNameResolve = new ResolvedName(trimmedName, mode == ScreenMode.MANUAL, mode == ScreenMode.AUTO_FRAGMENT);
        }
        if (resolvedNameResolve == null) {
            return new SkippedOutcome(SkipReason2.BLANK_NAME, "Screen name is blank");
        }
        final int identityHashCode = System.identityHashCode(activity);
        String taggedName = (String) this.screenState.taggedNames.get(identityHashCode);
        // A repeat of the name already tagged for this same activity is skipped: manual or
        // fragment names report DUPLICATE_NAME_RECENT, others DUPLICATE_ACTIVITY. A different name
        // proceeds and replaces the entry.
        if (taggedName != null && Intrinsics.areEqual(taggedName, resolvedNameResolve.name)) {
            final SkipReason2 skipReason23 = (resolvedNameResolve.isManual || resolvedNameResolve.isFragment) ? SkipReason2.DUPLICATE_NAME_RECENT : SkipReason2.DUPLICATE_ACTIVITY;
            String traceMessage = "Skipping duplicate name=" + resolvedNameResolve.name + " activityId=" + identityHashCode + " reason=" + skipReason23;
            if (this.debugEnabled) {
                String strFormat2 = "[ScreenTaggingCoordinator] " + traceMessage;
                System.out.println((Object) strFormat2);
            }
            return new SkippedOutcome(skipReason23, "Screen already tagged for activityId=" + identityHashCode);
        }
        // Session-relative time is the request timestamp minus sessionStartMs, floored at 0. For
        // example, 5,000 minus 3,200 gives 1,800, and a request stamped before the start gives 0.
        // A null tagger becomes an empty string.
        ScreenTagDecision screenTagDecision = new ScreenTagDecision(resolvedNameResolve.name, screenTagRequest.tagger == null ? "" : screenTagRequest.tagger, identityHashCode, screenTagRequest.epoch, resolvedNameResolve.isManual, resolvedNameResolve.isFragment, RangesKt.coerceAtLeast(screenTagRequest.timestampMs - this.screenState.sessionStartMs, 0L));
        ScreenTagDecision previousDecision = this.screenState.currentDecision;
        // The previous screen name comes from the last decision and is null for the first tag of a
        // session.
        String str2 = previousDecision != null ? previousDecision.screenName : null;

        TimelineSink sink = this.timelineSink;
        OcclusionSnapshot occlusionSnapshot;
        // Captures the sensitive rects pending at this transition, treating a null pending list as
        // empty. The snapshot is null when both lists are empty or reading fails.
        try {
            AppContext appContext = AppContext.getInstance();
            List occlusions = appContext.getSensitiveViewRegistry().getTransitionRects();
            List pendingRects = appContext.getRectOcclusion().getSensitiveRects();
            List pendingOcclusions = pendingRects != null ? pendingRects : CollectionsKt.emptyList();
            if (!occlusions.isEmpty() || !pendingOcclusions.isEmpty()) {
                occlusionSnapshot = new OcclusionSnapshot(occlusions, pendingOcclusions);
            } else {
                occlusionSnapshot = null;
            }
        } catch (Exception e) {
            occlusionSnapshot = null;
        }
        String screenName = screenTagDecision.screenName;
        try {
            // The first transition record carries the snapshot with the flag false and comes
            // before the timeline changes; the second comes near the end. Failures in either are
            // ignored.
            AppContext.getInstance().intervalTracker().recordTransition(screenName, str2, null, false, occlusionSnapshot);
        } catch (Exception e) {
        }
        try {
            AppContext appContext = AppContext.getInstance();
            // Cleared only after being captured, so the next screen starts without this screen's
            // rects.
            appContext.getRectOcclusion().clearSensitiveRects();
            appContext.getSensitiveViewRegistry().clearAutoViews();
        } catch (Exception e) {
        }
        TimelineScreen timelineScreen = new TimelineScreen(screenTagDecision.screenName, screenTagDecision.isManual, screenTagDecision.isFragment, screenTagDecision.tagger, 4);
        SessionComponents sessionHolder = sink.sessionHolder;
        SessionComponents components;
        if (sessionHolder != null) {
            components = sessionHolder;
        } else {
            components = null;
        }
        if (components != null) {
            try {
                ScreenListener listener = components.screenListener;
                if (listener != null) {
                    // The listener hears of the change before the timeline switches; "unknown"
                    // stands in for the previous name on a session's first screen.
                    listener.onScreenWillChange(str2 == null ? "unknown" : str2, screenTagDecision.screenName);
                }
            } catch (Exception e) {
            }
        }
        // Start time is now minus the session-relative time. For example, an elapsedRealtime of
        // 10,000 with 1,800 gives 8,200.
        long screenStartTime = SystemClock.elapsedRealtime() - RangesKt.coerceAtLeast(screenTagDecision.sessionRelativeTimeMs, 0L);
        Context context = ActivityHelper.getApplicationContext();
        Long sessionStartTime;
        if (components != null) {
            try {
                ScreenListener listener = components.screenListener;
                if (listener != null) {
                    // Null when there are no components or listener, or when the lookup throws.
                    sessionStartTime = listener.getSession().startTime;
                } else {
                    sessionStartTime = null;
                }
            } catch (Exception e) {
                sessionStartTime = null;
            }
        } else {
            sessionStartTime = null;
        }
        TimelineHandler timelineHandler = (TimelineHandler) sink.timelineHandler;
        // A break out of this labeled block skips the rest of timeline setup without going through
        // the catch.
        setupTimeline:
        try {
            if (StringsKt.isBlank(timelineScreen.name)) {
                break setupTimeline;
            }
            timelineHandler.setCurrentScreen(timelineScreen.name);
            ScreenTagManager screenTracker = timelineHandler.screenTracker;
            // When the tracker's screen name is on the excluded list, the screen is renamed
            // "unknown" if no screens are recorded yet; otherwise the whole setup stops.
            for (String excludedName : DataModelConfig.excludedScreenNames) {
                if (!Intrinsics.areEqual(excludedName, screenTracker.screenName)) {
                    continue;
                }
                if (!timelineHandler.screenRepository.events.isEmpty()) {
                    break setupTimeline;
                }
                timelineHandler.setCurrentScreen("unknown");
                break;
            }
            if (timelineHandler.screenRepository.events.isEmpty()) {
                // Entries recorded before the first screen get the current screen name
                for (TrackedEvent entry : (CopyOnWriteArrayList<TrackedEvent>) ((EventBuffer) timelineHandler.eventStore).trackedEvents) {
                    if (entry != null) {
                        // Only entries with an empty screen are filled; entries that already have
                        // a screen keep it.
                        if (entry.screen.length() == 0) {
                            entry.screen = timelineHandler.screenTracker.screenName;
                        }
                    }
                }
            }
            // Order matters: the handler is initialized with the app context, the screen is added
            // with both start times, and then the activity is attached.
            timelineHandler.initialize(context);
            timelineHandler.addScreen(screenStartTime, timelineScreen, sessionStartTime);
            timelineHandler.attachActivity(activity);
            if (DataModelConfig.notifyOnScreenSetup) {
                timelineHandler.screenSetupListener.onScreenSetup();
            }
        } catch (Exception e) {
            // Any setup failure is printed and sent as an analytics event carrying the message,
            // and tagging still goes on to the listener and state updates.
            e.printStackTrace();
            AnalyticsEventBuilder report = new AnalyticsEventBuilder().event("TimelineHandler::setupTimelineHandler()");
            report.add("reason", e.getMessage());
            report.send(2);
        }
        if (components != null) {
            try {
                ScreenListener listener = components.screenListener;
                if (listener != null) {
                    // The listener receives the tagged screen and its activity after timeline
                    // setup; its exceptions are ignored.
                    listener.onScreenTagged(timelineScreen, activity);
                }
            } catch (Exception e) {
            }
        }
        try {
            ScreenListener listener;
            ScreenListener.Session sessionInfo;
            if (components != null && (listener = components.screenListener) != null) {
                sessionInfo = listener.getSession();
            } else {
                sessionInfo = null;
            }
            Long startTime = sessionInfo != null ? Long.valueOf(sessionInfo.startTime) : null;
            // The second transition record carries the session start time with the flag true and
            // no snapshot.
            AppContext.getInstance().intervalTracker().recordTransition(screenTagDecision.screenName, str2, startTime, true, null);
        } catch (Exception e) {
        }

        // The load id joins the request timestamp and the activity id, for example 5000_12345. The
        // duration runs from the request timestamp to now, so a replayed queued request includes
        // its wait.
        String str3 = screenTagRequest.timestampMs + "_" + screenTagDecision.activityId;
        ScreenLoadSuccess screenLoadSuccess = new ScreenLoadSuccess(str3, screenTagDecision.screenName, screenTagDecision.epoch, SystemClock.elapsedRealtime() - screenTagRequest.timestampMs);
        ScreenState state = this.screenState;
        // Recorded for duplicate checks. The remembered request name is dropped, and the current
        // decision supplies the previous name for the next transition.
        state.taggedNames.put(screenTagDecision.activityId, screenTagDecision.screenName);
        state.requestNames.remove(Integer.valueOf(screenTagDecision.activityId));
        state.currentDecision = screenTagDecision;
        // Manual names persist across onSessionEnd, which does not clear them, so AUTO requests on
        // this activity can reuse them.
        if (screenTagDecision.isManual) {
            state.manualNames.put(screenTagDecision.activityId, screenTagDecision.screenName);
        }
        final String str4 = "Tagged screen=" + screenTagDecision.screenName + " mode=" + screenTagRequest.mode + " manual=" + screenTagDecision.isManual + " fragment=" + screenTagDecision.isFragment;
        if (this.debugEnabled) {
            String strFormat3 = "[ScreenTaggingCoordinator] " + str4;
            System.out.println((Object) strFormat3);
        }
        return screenLoadSuccess;
    }

    @Override
    public final SessionEvent3 requestTag(Activity activity, ScreenMode mode, TagSource source, String providedName, String tagger) {
        return tagScreen(new ScreenTagRequest(new WeakReference(activity), mode, source, providedName, tagger, this.lastStartTime, SystemClock.elapsedRealtime()));
    }

    @Override
    public final void onSessionStart(long startTime) {
        this.lastStartTime = startTime;
        this.started = true;
        ScreenState state = this.screenState;
        // The queue is copied and cleared before replay, so requests queued again during replay
        // wait for a later trigger instead of looping.
        List pendingRequests = CollectionsKt.toList(state.pendingRequests);
        state.pendingRequests.clear();
        Iterator requestIterator = pendingRequests.iterator();
        while (requestIterator.hasNext()) {
            tagScreen((ScreenTagRequest) requestIterator.next());
        }
        ScreenState focusState = this.screenState;
        Pair pendingFocus = focusState.pendingFocus;
        Pair focusTarget = null;
        // pendingFocus is used once; if its activity has been collected, nothing is retagged.
        focusState.pendingFocus = null;
        if (pendingFocus != null) {
            Reference reference = (WeakReference) pendingFocus.component1();
            if (reference != null) {
                Activity pendingActivity = (Activity) reference.get();
                if (pendingActivity != null) {
                    focusTarget = TuplesKt.to(pendingActivity, pendingFocus.component2());
                }
            }
        }
        if (focusTarget != null) {
            Activity activityFirst = (Activity) focusTarget.getFirst();
            String strSecond = (String) focusTarget.getSecond();
            WeakListenerRegistry tracker = this.activityTracker;
            tracker.listeners.add(System.identityHashCode(activityFirst));
            tracker.owner = new WeakReference<>(activityFirst);
            // The saved name goes in as providedName, so this AUTO request keeps the previous
            // session's name when one was saved.
            requestTag(activityFirst, ScreenMode.AUTO, TagSource.SERVICE_HANDLER, strSecond, UXCamHelper.cachedScreenName);
        }
    }

    @Override
    public final void onSessionEnd(long endTime) {
        Reference weakRef = this.activityTracker.owner;
        Activity activity = weakRef != null ? (Activity) weakRef.get() : null;
        Pair focusTarget;
        if (activity != null) {
            int identityHashCode = System.identityHashCode(activity);
            String taggedName = (String) this.screenState.taggedNames.get(identityHashCode);
            // Prefers the tagged name and falls back to the manual name. For example, tagged Home
            // gives Home, only manual Cart gives Cart, and neither gives a null name.
            focusTarget = TuplesKt.to(activity, taggedName == null ? (String) this.screenState.manualNames.get(Integer.valueOf(identityHashCode)) : taggedName);
        } else {
            focusTarget = null;
        }
        this.sessionGate.cache.clear();
        WeakListenerRegistry tracker = this.activityTracker;
        tracker.listeners.clear();
        tracker.keyedListeners.clear();
        tracker.owner = null;
        this.started = false;
        // Requests made between sessions therefore carry this end time as their epoch.
        this.lastStartTime = endTime;
        ScreenState screenState = this.screenState;
        // Reset at end rather than at start, so the next session's relative times count from this
        // moment.
        screenState.sessionStartMs = SystemClock.elapsedRealtime();
        screenState.pendingRequests.clear();
        screenState.requestNames.clear();
        screenState.taggedNames.clear();
        screenState.currentDecision = null;
        screenState.pendingFocus = null;
        // Only the most recent end's capture is kept, because pendingFocus was cleared just
        // before.
        if (focusTarget != null) {
            Activity activityFirst = (Activity) focusTarget.getFirst();
            String strSecond = (String) focusTarget.getSecond();
            ScreenState screenState2 = this.screenState;
            if (activityFirst != null) {
                screenState2.pendingFocus = TuplesKt.to(new WeakReference<>(activityFirst), strSecond);
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        WeakListenerRegistry tracker = this.activityTracker;
        tracker.keyedListeners.put(System.identityHashCode(activity), Boolean.valueOf(hasFocus));
        tracker.owner = new WeakReference<>(activity);
        if (hasFocus) {
            int identityHashCode = System.identityHashCode(activity);
            ScreenState state = this.screenState;
            Iterable matchingRequests;
            if (state.pendingRequests.isEmpty()) {
                matchingRequests = CollectionsKt.emptyList();
            } else {
                ArrayList list = new ArrayList<>();
                Iterator iterator = state.pendingRequests.iterator();
                while (iterator.hasNext()) {
                    ScreenTagRequest request = (ScreenTagRequest) iterator.next();
                    Activity requestActivity = (Activity) request.activityRef.get();
                    Integer requestActivityId;
                    if (requestActivity != null) {
                        requestActivityId = System.identityHashCode(requestActivity);
                    } else {
                        requestActivityId = null;
                    }
                    if (requestActivityId == null || requestActivityId.intValue() != identityHashCode) {
                        continue;
                    }
                    list.add(request);
                    iterator.remove();
                }
                matchingRequests = list;
            }
            for (ScreenTagRequest request : (Iterable<ScreenTagRequest>) matchingRequests) {
                tagScreen(request);
            }
        }
        // If a remembered MANUAL or AUTO_FRAGMENT name remains for this activity, an AUTO tag is
        // triggered, and that tag picks the remembered name first.
        if (hasFocus && this.screenState.requestNames.get(System.identityHashCode(activity)) != null) {
            triggerAutoTag2(activity, TagSource.WINDOW_FOCUS);
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        WeakListenerRegistry tracker = this.activityTracker;
        int trackedId = System.identityHashCode(activity);
        tracker.listeners.remove(Integer.valueOf(trackedId));
        tracker.keyedListeners.remove(Integer.valueOf(trackedId));
        ScreenState screenState = this.screenState;
        int identityHashCode = System.identityHashCode(activity);
        screenState.taggedNames.remove(Integer.valueOf(identityHashCode));
    }

    @Override
    public final void updateWindowFocus(Activity activity) {
        WeakListenerRegistry tracker = this.activityTracker;
        boolean hasWindowFocus;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                hasWindowFocus = activity.hasWindowFocus();
            } else {
                Window window = activity.getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        hasWindowFocus = decorView.hasWindowFocus();
                    } else {
                        hasWindowFocus = false;
                    }
                } else {
                    hasWindowFocus = false;
                }
            }
        } catch (Exception e) {
            hasWindowFocus = false;
        }
        tracker.keyedListeners.put(System.identityHashCode(activity), Boolean.valueOf(hasWindowFocus));
        tracker.owner = new WeakReference<>(activity);
    }

    /** The activity resumed: it counts as resumed (tracked) and is the one in front. */
    @Override
    public final void setActiveActivity(Activity activity) {
        WeakListenerRegistry tracker = this.activityTracker;
        tracker.listeners.add(System.identityHashCode(activity));
        tracker.owner = new WeakReference<>(activity);
    }

    /** The session got an activity that is already on screen: it is tracked with its current focus. */
    public final void onActivityAvailable(Activity activity) {
        // The activity is tracked first, then its current focus is read and stored.
        setActiveActivity(activity);
        updateWindowFocus(activity);
    }

    @Override
    public final void triggerAutoTag2(Activity activity, TagSource source) {
        boolean zIsAutomaticScreenNameTaggingEnabled = true;
        try {
            if (ServiceLocator.instance == null) {
                ServiceLocator.instance = new ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance());
            }
            ServiceLocator serviceLocator = ServiceLocator.instance;
            zIsAutomaticScreenNameTaggingEnabled = serviceLocator.getConfigRepository().getConfig().isAutomaticScreenNameTaggingEnabled();
        } catch (Exception e) {
            // keeps the default of enabled
        }
        if (zIsAutomaticScreenNameTaggingEnabled) {
            try {
                requestTag(activity, ScreenMode.AUTO, source, null, null);
            } catch (Exception e2) {
                AnalyticsEventBuilder report = new AnalyticsEventBuilder().event("ScreenTaggingCoordinator::triggerAutoTag()");
                report.add("reason", e2.getMessage());
                report.send(2);
            }
        }
    }
}
