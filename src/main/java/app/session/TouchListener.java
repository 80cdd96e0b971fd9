/*
 * A touch listener that forwards each event to ActivityData.handleTouch once the shared
 * ServiceLocator holds activity data, and never consumes the event.
 */
package app.session;

import android.view.MotionEvent;
import android.view.View;

import app.core.AppContext;

import app.screenaction.module.ScreenActionModule;

public final class TouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Builds the shared ServiceLocator on first touch if no other caller has built it yet.
        if (ServiceLocator.instance == null) {
            ServiceLocator.instance = new ServiceLocator(AppContext.Companion.getInstance(), ScreenActionModule.Companion.getInstance());
        }
        ServiceLocator sdkState = ServiceLocator.instance;
        kotlin.jvm.internal.Intrinsics.checkNotNull(sdkState);
        // Before activity data exists, touches are not recorded; both branches return false, so
        // the view's own touch handling always runs.
        if (((SessionDataStore) sdkState.getIdentityProvider()).activityData != null) {
            ActivityData.handleTouch(event);
            return false;
        }
        return false;
    }
}
