/*
 * Takes the place of a window's original Window.Callback. Most calls pass straight through to
 * delegate, while touch, back-key and focus events are first shown to SDK code. Touches go to
 * ActivityData.handleTouch, a released back key flushes pending gestures, and focus changes go to
 * the screen-tagging coordinator for a weakly held activity. SDK-side failures are caught and
 * printed so the host's callback still runs. A few callbacks answer locally without consulting the
 * delegate.
 */
package app.session;

import android.app.Activity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.uxcam.screenaction.log.Verbose;

import app.compose.semantics.GestureDispatcher;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Wraps an existing Window.Callback and forwards calls to it, while also handling touches,
 * back presses and window focus changes for the SDK.
 */
public final class WindowCallbackWrapper implements Window.Callback {

    /**
     * The host's original callback. Forwarding methods call it without a null check, except
     * dispatchKeyEvent.
     */
    public final Window.Callback delegate;
    /**
     * When null, touches are not recorded, and each ACTION_DOWN logs an error instead.
     */
    public final ActivityData activityData;
    /**
     * Held weakly so the wrapper does not keep a finished activity alive; it is null when the
     * wrapper is built without an activity.
     */
    public final WeakReference activityRef;
    /**
     * It is cast to ScreenTaggingCoordinator when used; any other ScreenTagger2 would throw there,
     * and that exception is caught and logged.
     */
    public final ScreenTagger2 coordinator;

    public WindowCallbackWrapper(Window.Callback delegate, ActivityData activityData, Activity activity, ScreenTagger2 coordinator) {
        this.delegate = delegate;
        this.activityData = activityData;
        WeakReference ref;
        if (activity != null) {
            ref = new WeakReference(activity);
        } else {
            ref = null;
        }
        this.activityRef = ref;
        this.coordinator = coordinator;
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        return this.delegate.dispatchGenericMotionEvent(motionEvent);
    }

    /**
     * The nested try keeps a failed gesture flush from blocking forwarding; the outer try turns a
     * delegate exception into false, meaning unhandled.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        try {
            try {
                // Pending gestures are flushed when the back key is released.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    GestureDispatcher.dispatchPending();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With no delegate, the key is reported as unhandled.
            return this.delegate != null ? this.delegate.dispatchKeyEvent(keyEvent) : false;
        } catch (Exception ec) {
            ec.printStackTrace();
        }
        return false;
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        return this.delegate.dispatchKeyShortcutEvent(keyEvent);
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        return this.delegate.dispatchPopulateAccessibilityEvent(accessibilityEvent);
    }

    /**
     * SDK touch handling runs first, then the host's callback, so recorded touches see every event
     * the app receives.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        try {
            if (this.activityData != null) {
                ActivityData.handleTouch(motionEvent);
            } else {
                // Logs only on the primary down, giving one error per gesture rather than one per
                // move event.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Verbose.debugE(
                        "CRITICAL: UXWindowCallback has null UXCamActivityData despite phase gating. "
                            + "This indicates initialization ordering bug.",
                        Verbose.LogTag.DEFAULT
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A separate try, so an SDK failure above never stops the event from reaching the host; a
        // host exception yields false.
        try {
            return this.delegate.dispatchTouchEvent(motionEvent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final boolean dispatchTrackballEvent(MotionEvent motionEvent) {
        return this.delegate.dispatchTrackballEvent(motionEvent);
    }

    @Override
    public final void onActionModeFinished(ActionMode actionMode) {
        this.delegate.onActionModeFinished(actionMode);
    }

    @Override
    public final void onActionModeStarted(ActionMode actionMode) {
        this.delegate.onActionModeStarted(actionMode);
    }

    @Override
    public final void onAttachedToWindow() {
        this.delegate.onAttachedToWindow();
    }

    @Override
    public final void onContentChanged() {
        this.delegate.onContentChanged();
    }

    @Override
    public final boolean onCreatePanelMenu(int i, Menu menu) {
        return this.delegate.onCreatePanelMenu(i, menu);
    }

    @Override
    public final View onCreatePanelView(int i) {
        return this.delegate.onCreatePanelView(i);
    }

    @Override
    public final void onDetachedFromWindow() {
        this.delegate.onDetachedFromWindow();
    }

    @Override
    public final boolean onMenuItemSelected(int i, MenuItem menuItem) {
        try {
            // A host exception here is printed and the item is reported as not handled.
            return this.delegate.onMenuItemSelected(i, menuItem);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final boolean onMenuOpened(int i, Menu menu) {
        return this.delegate.onMenuOpened(i, menu);
    }

    @Override
    public final void onPanelClosed(int i, Menu menu) {
        this.delegate.onPanelClosed(i, menu);
    }

    /**
     * Not forwarded: the delegate's own handler is never called for pointer capture changes.
     */
    @Override
    public final void onPointerCaptureChanged(boolean z) {
    }

    @Override
    public final boolean onPreparePanel(int i, View view, Menu menu) {
        return this.delegate.onPreparePanel(i, view, menu);
    }

    /**
     * Not forwarded: the delegate never sees keyboard shortcut requests.
     */
    @Override
    public final void onProvideKeyboardShortcuts(List list, Menu menu, int i) {
    }

    @Override
    public final boolean onSearchRequested() {
        return this.delegate.onSearchRequested();
    }

    @Override
    public final void onWindowAttributesChanged(WindowManager.LayoutParams layoutParams) {
        this.delegate.onWindowAttributesChanged(layoutParams);
    }

    @Override
    public final void onWindowFocusChanged(boolean z) {
        // The coordinator runs before the delegate. It is skipped when there is no coordinator, no
        // reference, or the activity has been collected, and the delegate is called in every case.
        if (this.coordinator != null) {
            Reference ref = this.activityRef;
            if (ref != null) {
                Activity activity = (Activity)ref.get();
                if (activity != null) {
                    try {
                        ((ScreenTaggingCoordinator)this.coordinator).onWindowFocusChanged(activity, z);
                    } catch (Exception e) {
                        Verbose.debugE(e + "Error forwarding window focus change to coordinator", Verbose.LogTag.DEFAULT);
                    }
                }
            }
        }
        this.delegate.onWindowFocusChanged(z);
    }

    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return this.delegate.onWindowStartingActionMode(callback);
    }

    /**
     * Answers false locally; the delegate is not consulted for search requests that carry an
     * event.
     */
    @Override
    public final boolean onSearchRequested(SearchEvent searchEvent) {
        return false;
    }

    /**
     * Returns null without consulting the delegate for typed action mode requests.
     */
    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int i) {
        return null;
    }
}
