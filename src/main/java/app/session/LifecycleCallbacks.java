/*
 * Marker interface that adds nothing to Android's activity lifecycle callbacks.
 */
package app.session;

import android.app.Application;

public interface LifecycleCallbacks extends Application.ActivityLifecycleCallbacks {
}
