/*
 * Hooks touch input for the window behind a view. It reads the view's private mWindow field by
 * reflection; if that holds a Window, the window's callback is wrapped in a WindowCallbackWrapper
 * that carries the session's activity data. If the field holds a PopupWindow instead, the failed
 * cast leads to a touch interceptor on the popup. Every failure path logs or prints and returns
 * without changing anything.
 */
package app.session;

import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import com.uxcam.screenaction.log.Verbose;

import app.screenaction.util.ReflectionUtils;
import app.screenshot.ScreenshotStateHolder;

public final class WindowCallbackInstaller implements SdkEvent {

    public final ScreenshotStateHolder callbackOwner;

    public WindowCallbackInstaller(ScreenshotStateHolder owner) {
        this.callbackOwner = owner;
    }

    public final void installWindowCallback(View view) {
        try {
            Window window;
            // useTypedValueReader chooses between two reflection helpers that read the same
            // mWindow field.
            if (!callbackOwner.useTypedValueReader()) {
                window = (Window) ReflectionUtils.getField("mWindow", view);
            } else {
                window = (Window) ReflectionUtils.getFieldSafe("mWindow", view);
            }
            if (window == null) {
                return;
            }
            Window.Callback originalCallback = window.getCallback();
            // Skips windows that are already wrapped, so repeated calls never stack wrappers, and
            // skips windows that have no callback to wrap.
            if ((originalCallback instanceof WindowCallbackWrapper) || originalCallback == null) {
                return;
            }
            ActivityData uxCamActivityData;
            try {
                // If the identity provider is not a SessionDataStore, the ClassCastException
                // thrown here is caught by this inner catch. It therefore does not reach the
                // PopupWindow branch below.
                SessionDataStore store = (SessionDataStore) SingletonAccessor.getInstance().getIdentityProvider();
                if (store != null) {
                    uxCamActivityData = store.activityData;
                } else {
                    uxCamActivityData = null;
                }
            } catch (Exception e) {
                Verbose.debugE(e + "Failed to obtain UXCamActivityData from repository",
                        Verbose.LogTag.DEFAULT);
                return;
            }
            if (uxCamActivityData == null) {
                Verbose.debugE("CRITICAL: UXCamActivityData is null from repository during " +
                        "window callback install. Sequencing bug.", Verbose.LogTag.DEFAULT);
                return;
            }
            try {
                // Both gesture detectors must exist before wrapping. Returning here leaves the
                // original callback in place, so a later call can still install the wrapper.
                if (uxCamActivityData.tapDetector == null ||
                        uxCamActivityData.scaleDetector == null) {
                    Verbose.debugW("Gesture detectors not yet initialized - deferring " +
                                    "window callback install. Will retry on next screen setup.",
                            Verbose.LogTag.DEFAULT);
                    return;
                }
            } catch (Exception e) {
                Verbose.debugE(e + "Failed to check gesture detector readiness",
                        Verbose.LogTag.DEFAULT);
                return;
            }
            window.setCallback(new WindowCallbackWrapper(originalCallback, uxCamActivityData, null, null));
            Verbose.debugD("Installed UXWindowCallback for Window with valid activity data and ready detectors",
                    Verbose.LogTag.DEFAULT);
        } catch (ClassCastException e) {
            // The "mWindow" field holds a PopupWindow here, so intercept its touches instead.
            e.printStackTrace();
            try {
                PopupWindow window;
                // Reads the field again, this time cast to PopupWindow. If it is neither type, the
                // second cast throws and the error is only printed.
                if (!callbackOwner.useTypedValueReader()) {
                    window = (PopupWindow) ReflectionUtils.getField("mWindow", view);
                } else {
                    window = (PopupWindow) ReflectionUtils.getFieldSafe("mWindow", view);
                }
                if (window != null) {
                    // A fresh TouchListener is set on each call, and setTouchInterceptor replaces
                    // any earlier interceptor.
                    window.setTouchInterceptor(new TouchListener());
                }
            } catch (Exception popupError) {
                popupError.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
