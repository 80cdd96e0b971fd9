/*
 * Produces one screen frame per getState call for a recording session. It blocks the calling
 * thread for up to 800 ms while an asynchronous screenshot of the current activity's root views
 * completes. It then wraps the bitmap with the screen name, display rotation and timing into a
 * FramePacket through buildPacket. While recording is paused it returns null instead, counts those
 * calls, and sends paused and resumed analytics events at each transition. setState is the release
 * path: it hands a packet's bitmap back to the pool with the return function captured alongside
 * that bitmap.
 */
package app.session;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.view.Display;

import com.uxcam.datamodel.DataModelConfig;
import com.uxcam.screenaction.log.Verbose;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import app.core.AppContext;

import kotlinx.coroutines.Dispatchers;

import app.occlusion.ScreenshotCapturer;
import app.compose.semantics.GestureDispatcher;
import app.occlusion.BitmapPool;
import app.orientation.UXCamHelper;
import app.screenaction.module.ScreenActionModule;
import app.util.ActivityHelper;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

public final class BitmapFrameSource implements RecordingController2 {

    /**
     * Capture size in pixels: the width goes to the root-view lookup, and both dimensions go to
     * captureAsync.
     */
    public final int width;
    public final int height;
    /**
     * Next frame id; buildPacket stamps the current value into the packet and then advances it by
     * one.
     */
    public final AtomicLong frameIdCounter = new AtomicLong(0);
    /**
     * Copied into each ScreenContext; this class only reads it.
     */
    public final AtomicLong sessionIdCounter = new AtomicLong(0);

    // Black frame tracking for pause/resume
    public int blackFrameCount = 0;
    /**
     * Wall-clock milliseconds at which the current pause began; it is only meaningful while paused
     * is true.
     */
    public long pauseStartMillis = 0;
    public boolean paused = false;

    // Capture timeout tracking
    public int timeoutCount = 0;
    /**
     * Counts capture dispatches that reached captureAsync; timeoutCount counts those whose wait
     * expired, and together they give the logged timeout rate.
     */
    public int attemptCount = 0;

    public BitmapFrameSource(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the packet's bitmap to BitmapPool with the same returnToPool function the capture
     * delivered with it; packets without a bitmap are ignored.
     */
    @Override
    public final void setState(FramePacket framePacket) {
        Bitmap bitmap = framePacket.bitmap;
        if (bitmap != null) {
            BitmapPool.release(bitmap, framePacket.returnToPool);
        }
    }

    // Builds a FramePacket, falling back to defaults when screen or display info is unavailable.
    public final FramePacket buildPacket(
        Bitmap bitmap,
        long captureDuration,
        long monotonicCaptureNs,
        long captureTimeStamp,
        long captureTimeRelativeMs,
        Function1 returnToPool
    ) {
        // The screen name comes from the shared ServiceLocator's tag manager, which is created
        // lazily if absent; a missing locator, a null or empty name, or any exception yields
        // Unknown.
        String screenName;
        try {
            if (ServiceLocator.instance == null) {
                ServiceLocator.instance = new ServiceLocator(AppContext.getInstance(), ScreenActionModule.Companion.getInstance());
            }
            ServiceLocator INSTANCE = ServiceLocator.instance;
            if (INSTANCE != null) {
                screenName = INSTANCE.getScreenTagManager().screenName;
                if (screenName == null || screenName.isEmpty()) {
                    screenName = "Unknown";
                }
            } else {
                screenName = "Unknown";
            }
        } catch (Exception e) {
            screenName = "Unknown";
        }
        int orientation = 1; // Default to portrait (1)
        int rotation = 0;    // Default to ROTATION_0 (0)
        // Only an Activity context supplies display data. From API 30 (R) the activity's own
        // Display is used, which may be null; earlier releases use the WindowManager's default
        // display.
        try {
            Context context = ActivityHelper.currentContext();
            if (context instanceof Activity) {
                Activity host = (Activity) context;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Display d = host.getDisplay();
                    rotation = d != null ? d.getRotation() : 0;
                } else {
                    Display d = host.getWindowManager().getDefaultDisplay();
                    rotation = d.getRotation();
                }
                orientation = host.getResources().getConfiguration().orientation;
            }
        } catch (Exception e) {
            // Display info is optional; the defaults are kept.
        }
        // Screen info carries the resolved name and the wall-clock capture time; every other
        // argument is the same for every packet.
        ScreenInfo2 screenInfo = new ScreenInfo2(
                screenName, 0, false, false, false, false, ScreenMode.AUTO, captureTimeStamp, true
        );
        // No view nodes are extracted when frames are built here, so the context carries an empty
        // list.
        List extractedNodes = Collections.EMPTY_LIST;
        ScreenContext context1 = new ScreenContext(
                frameIdCounter.get(),
                screenInfo,
                extractedNodes,
                monotonicCaptureNs,
                monotonicCaptureNs,
                null,
                sessionIdCounter.get()
        );
        // getAndIncrement returns the id just stamped into the context and advances the counter.
        // For example, a counter at 5 gives context id 5 and packet id 5 and leaves 6, when no
        // other buildPacket call runs at the same time.
        return new FramePacket(
                frameIdCounter.getAndIncrement(),
                bitmap,
                rotation,
                orientation,
                monotonicCaptureNs,
                captureTimeStamp,
                captureTimeRelativeMs,
                context1,
                screenName,
                FrameStage.READY_FOR_ENCODING,
                null,
                null,
                "ImprovedCapture",
                captureDuration,
                returnToPool,
                null
        );
    }

    /**
     * Starts the counters fresh so the timeout rate is computed anew; paused and pauseStartMillis
     * are left unchanged.
     */
    @Override
    public final void reset() {
        this.blackFrameCount = 0;
        this.timeoutCount = 0;
        this.attemptCount = 0;
    }

    /**
     * Suspends the caller and runs a DelegateCoroutine bound to this source on
     * Dispatchers.Default. As with any withContext call from Java, the return value is either the
     * result or the coroutine suspension marker.
     */
    @Override
    public final Object handleMessage(Continuation continuation) {
        return BuildersKt.withContext(
            Dispatchers.getDefault(),
            new DelegateCoroutine(this),
            continuation
        );
    }

    /**
     * Both clocks are read on entry, so the packet timestamps describe the request moment and not
     * when the bitmap arrives.
     */
    @Override
    public final FramePacket getState() {
        long captureTime = System.currentTimeMillis();
        long ns = SystemClock.elapsedRealtimeNanos();
        // Despite its name, nowMs holds nanoseconds: the running session clock's milliseconds are
        // scaled up, and it is divided back below. For example, 1500 ms becomes 1,500,000,000 and
        // then 1500 again. The System.nanoTime fallback has an arbitrary origin, so its result is
        // not session-relative.
        long nowMs;
        try {
            if (ServiceLocator.instance == null) {
                ServiceLocator.instance = new ServiceLocator(AppContext.getInstance(), ScreenActionModule.Companion.getInstance());
            }
            ServiceLocator INSTANCE = ServiceLocator.instance;
            if (INSTANCE != null) {
                SessionClock stateHolder = INSTANCE.getStateHolder();
                if (stateHolder != null && stateHolder.running) {
                    nowMs = stateHolder.elapsedMillis() * 1000000L;
                } else {
                    nowMs = System.nanoTime();
                }
            } else {
                nowMs = System.nanoTime();
            }
        } catch (Exception e) {
            nowMs = System.nanoTime();
        }
        long captureTimeRelativeMs = nowMs / 1000000L;
        try {
            PendingMarker identityProvider = SingletonAccessor.getInstance().getIdentityProvider();
            LifecycleManager lifecycleManager = SingletonAccessor.getInstance().getDbManager();
            // Either an SDK pause or the app being paused for another app counts as paused; every
            // such call returns null without attempting a capture.
            if (((SessionDataStore) identityProvider).recordingPaused || lifecycleManager.getTiming().pausedForAnotherApp) {
                if (!this.paused) {
                    // First black frame - record pause start time
                    this.pauseStartMillis = System.currentTimeMillis();
                    Verbose.debugI(
                        "BitmapFrameSource: Recording paused - switching to black frames",
                        Verbose.LogTag.DEFAULT
                    );
                    HashMap map = new HashMap<>();
                    String event = ("[ #event# ]").replace("#event#", "screen_recording_paused");
                    map.put("site_of_error", "BitmapFrameSource::nextFramePacketBlocking");
                    Analytics.logEvent(event, map);
                }
                // Each paused call counts one black frame, so three paused calls before a resume
                // report black_frames_count 3.
                this.paused = true;
                this.blackFrameCount++;
                return null;
            } else {
                if (this.paused) {
                    // Resumed from pause - send completion event
                    long pauseDuration = System.currentTimeMillis() - this.pauseStartMillis;
                    Verbose.debugI(
                        "BitmapFrameSource: Recording resumed after" + pauseDuration + ", generated" + this.blackFrameCount + " black frames",
                        Verbose.LogTag.DEFAULT
                    );
                    AnalyticsEventBuilder event = new AnalyticsEventBuilder();
                    event.eventName = event.eventName.replace("#event#", "screen_recording_resumed");
                    // The duration is sent as a float string; for example, a 2500 ms pause is sent
                    // as 2500.0.
                    event.add("pause_duration_ms", "" + (float) pauseDuration);
                    AnalyticsEventBuilder builder = event.addInt("black_frames_count", this.blackFrameCount);
                    builder.add("site_of_error", "BitmapFrameSource::nextFramePacketBlocking");
                    builder.send(1);
                    // Cleared here so the next pause counts from zero.
                    this.blackFrameCount = 0;
                }
                this.paused = false;
            }

            // Get the current activity
            Context context = ActivityHelper.currentContext();
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
            // Without a current Activity the frame is skipped and reported before any attempt is
            // counted.
            if (activity == null) {
                Verbose.debugI("[FRAME_CAPTURE] FrameSkipped=true Reason=NoActivity", Verbose.LogTag.DEFAULT);
                HashMap map = new HashMap<>();
                String event = ("[ #event# ]").replace("#event#", "frame_skipped");
                map.put("reason", "no_activity");
                map.put("site_of_error", "BitmapFrameSource::nextFramePacketBlocking");
                Analytics.logEvent(event, map);
                return null;
            }

            // Use countdown latch to block until frame is captured
            CountDownLatch latch = new CountDownLatch(1);

            // Dispatch any pending touch gesture.
            if (DataModelConfig.gestureDispatchEnabled) {
                GestureDispatcher uxGestureDispatcher = new GestureDispatcher(UXCamHelper.cachedScreenName, ScreenActionModule.getInstance().getNodeProvider());
                uxGestureDispatcher.collectViews();
            }

            // Use AtomicReference to capture result from callback
            AtomicReference resultRef = new AtomicReference(null);

            // Get views from RootViewsFinder
            RootViewsFinder rootViewsFinder = SingletonAccessor.getInstance().getRootViewsFinder();
            ActivityData activityData = ((SessionDataStore) identityProvider).activityData;
            // With no activity data, the method returns before counting an attempt, so the timeout
            // rate is unaffected.
            if (activityData == null) {
                return null;
            }
            List rootInfos = rootViewsFinder.findRootViews(activity, activityData, this.width);
            String screenName = SingletonAccessor.getInstance().getScreenTagManager().screenName;
            long captureStart = System.currentTimeMillis();
            // Counted just before dispatch, so the rate's denominator includes only real capture
            // requests.
            this.attemptCount++;
            // Holds the pool return function delivered with the bitmap; it is later put into the
            // packet so setState can release the bitmap correctly.
            AtomicReference consumerRef = new AtomicReference(null);
            ScreenshotCapturer.getInstance().orchestrator(activity.getApplicationContext()).captureAsync(
                activity,
                rootInfos,
                this.width,
                this.height,
                screenName,
                null,
                null,
                null,
                true,
                (captured, sourceType, returnToPool) -> {
                    consumerRef.set((Function1) returnToPool);
                    // The compareAndSet succeeds only while the slot is still null. A null capture
                    // also succeeds, so nothing is released for it.
                    if (!resultRef.compareAndSet(null, (Bitmap) captured) && captured != null) {
                        // The waiting thread no longer takes this frame, so it goes back to the pool.
                        BitmapPool.release((Bitmap) captured, (Function1) returnToPool);
                    }
                    latch.countDown();
                    return Unit.INSTANCE;
                }
            );
            // A false result means 800 ms passed without a callback; the code still checks the
            // slot below in case the bitmap arrived just after the wait ended.
            boolean success = latch.await(800L, TimeUnit.MILLISECONDS);
            long captureDuration = System.currentTimeMillis() - captureStart;
            if (!success) {
                this.timeoutCount++;
                // For example, 1 timeout out of 4 attempts logs a rate of 25.0%.
                double timeoutRate = (double) timeoutCount * 100.0 / (double) attemptCount;
                Verbose.debugW(
                    "Frame capture timeout after " + captureDuration + "ms (attempt #" + attemptCount + ", timeout rate: " + timeoutRate + "%)",
                    Verbose.LogTag.DEFAULT
                );
            }
            // Swaps the latch in as a non-null marker in one atomic step. A bitmap delivered
            // before this point is taken here, and any callback after it loses its compareAndSet
            // and releases its own bitmap.
            Object taken = resultRef.getAndSet(latch);
            Bitmap bitmap = taken instanceof Bitmap ? (Bitmap) taken : null;
            if (bitmap != null) {
                // Measured from method entry, so it includes the pause checks and root-view
                // lookup, unlike captureDuration, which only feeds the timeout log.
                long captureDurationMs = System.currentTimeMillis() - captureTime;
                FramePacket result = buildPacket(
                    bitmap,
                    captureDurationMs,
                    ns,
                    captureTime,
                    captureTimeRelativeMs,
                    (Function1) consumerRef.get()
                );
                return result;
            } else {
                return null;
            }
        } catch (InterruptedException e2) {
            // Restores the interrupt flag that await cleared, so the caller can still see the
            // interruption.
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
