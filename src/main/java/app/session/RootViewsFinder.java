/*
 * Lists the app's visible top-level windows by reading WindowManager internals through reflection,
 * and returns each window's root view with its on-screen bounds and layout params as a
 * GestureTarget. A successful scan is cached by activity identity for 500 ms in volatile fields.
 * Each scan also records the window bounds in ScreenMetrics. Through viewHandler it installs the
 * window callback on windows whose anchor context is not an Activity. The config decides whether
 * the typed reader or the legacy field reader is used.
 */
package app.session;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import com.uxcam.screenaction.log.Verbose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.metrics.ScreenMetrics;
import app.screenaction.gesture.GestureTarget;
import app.screenshot.ScreenshotStateHolder;
import ui.ViewIds;

public final class RootViewsFinder {

    public final SdkEvent viewHandler;
    /**
     * Both readers are static, so every finder shares them; findRootViews picks one on each call.
     */
    public static final ReflectiveFieldReader legacyReflector = new ReflectiveFieldReader();
    public static final TypedValueReader modernReflector = new TypedValueReader();
    public final ScreenshotStateHolder config;

    // Cache the last scan result for the same activity for 500ms
    public volatile long lastScanTime = 0;
    public volatile int lastActivityHash = -1;
    public volatile List<GestureTarget> cachedRoots = null;

    private static final int SCAN_CACHE_MS = 500;

    public RootViewsFinder(WindowCallbackInstaller viewHandler, ScreenshotStateHolder config) {
        this.viewHandler = viewHandler;
        this.config = config;
    }

    /**
     * viewPosition is passed straight to ScreenMetrics along with each window's bounds.
     */
    public final List<GestureTarget> findRootViews(Activity activity, ActivityData activityData, int viewPosition) {
        long now = SystemClock.uptimeMillis();
        int activityHash = System.identityHashCode(activity);

        try {
            // Return cached result if activity hasn't changed and cache is still fresh
            if (cachedRoots != null
                    && activityHash == lastActivityHash
                    && (now - lastScanTime) < SCAN_CACHE_MS
                    && (now - lastScanTime) >= 0) {
                return cachedRoots;
            }
        } catch (Throwable t) {
            // Ignore
        }

        ValueReader reflector = (config.useTypedValueReader()) ? modernReflector : legacyReflector;

        WindowManager wm = activity.getWindowManager();
        // The global window manager is tried under "mWindowManager" and then "mGlobal"; if neither
        // is found, the method returns early with an empty list that is not cached, so the next
        // call scans again.
        Object windowManagerGlobal = reflector.read(wm, "mWindowManager", Object.class);
        if (windowManagerGlobal == null) {
            windowManagerGlobal = reflector.read(wm, "mGlobal", Object.class);
        }
        if (windowManagerGlobal == null) {
            Verbose.debugW("RootViewsFinder: Unable to resolve global WindowManager", Verbose.LogTag.DEFAULT);
            return Collections.emptyList();
        }

        // mRoots and mParams are parallel lists: the entry at index i in each describes the same
        // window.
        List<?> roots = (List<?>) reflector.read(windowManagerGlobal, "mRoots", List.class);
        List<?> params = (List<?>) reflector.read(windowManagerGlobal, "mParams", List.class);
        if (roots == null || params == null) {
            Verbose.debugW("RootViewsFinder: Missing roots (" + (roots != null) + ") or params (" + (params != null) + ")", Verbose.LogTag.DEFAULT);
            return Collections.emptyList();
        }

        // Iterate over the shorter of the two parallel lists
        int count = Math.min(roots.size(), params.size());
        if (roots.size() != params.size()) {
            Verbose.debugD("RootViewsFinder: roots(" + roots.size() + ") != params(" + params.size() + "); iterating over " + count, Verbose.LogTag.DEFAULT);
        }

        List<GestureTarget> rootViews = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            Object root = roots.get(i);
            Object layoutRaw = params.get(i);

            if (!(layoutRaw instanceof WindowManager.LayoutParams)) {
                // Log and skip entries whose params are not LayoutParams
                Verbose.debugW("RootViewsFinder: Unexpected params type at " + i + ": " + (layoutRaw != null ? layoutRaw.getClass().getName() : "null"), Verbose.LogTag.DEFAULT);
                continue;
            }

            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) layoutRaw;

            // The view is read from each root's "mView" field; null or hidden views are skipped
            // and add nothing to the result.
            View rootView = (View) reflector.read(root, "mView", View.class);
            if (rootView == null || !rootView.isShown()) continue;

            // Bounds and the returned view come from the topmost view of the hierarchy, falling
            // back to the root view when getRootView gives null.
            View actualView = rootView.getRootView();
            View ownerView = actualView != null ? actualView : rootView;

            int[] location = new int[2];
            ownerView.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            // A view at screen location (0, 63) sized 1080×2277 gives Rect(0, 63, 1080, 2340).
            Rect rect = new Rect(x, y, x + ownerView.getWidth(), y + ownerView.getHeight());
            View viewToAdd = actualView != null ? actualView : rootView;

            rootViews.add(new GestureTarget(viewToAdd, rect, layoutParams));

            // Update measurements
            ScreenMetrics.getInstance().addWindowBounds(rect, viewPosition);

            // Install the window callback on the anchor view (or the root view when absent)
            // for windows not owned by an Activity.
            View anchor = rootView.findViewById(ViewIds.anchor);
            if (anchor == null) anchor = rootView;

            // The cast succeeds because the constructor accepts only a WindowCallbackInstaller for
            // this field.
            if (viewHandler != null && !(anchor.getContext() instanceof Activity)) {
                ((WindowCallbackInstaller) viewHandler).installWindowCallback(anchor);
            }
        }

        // Only a completed scan reaches this point, and the cache stores an unmodifiable copy, so
        // later changes to the returned list cannot change the cache.
        try {
            cachedRoots = Collections.unmodifiableList(new ArrayList<>(rootViews));
            lastActivityHash = activityHash;
            lastScanTime = SystemClock.uptimeMillis();
        } catch (Throwable t) {
            // Ignore
        }

        // A fresh scan returns this modifiable list, while a cache hit returns the unmodifiable
        // copy.
        return rootViews;
    }
}
