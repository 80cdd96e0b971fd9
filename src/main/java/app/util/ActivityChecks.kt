package app.util

import android.app.Activity

/** True once [activity] is finishing or destroyed, so its windows must not be drawn. */
fun isActivityGone(activity: Activity): Boolean = activity.isFinishing || activity.isDestroyed
