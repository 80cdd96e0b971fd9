package app.session

import android.app.Activity

/**
 * The screen tagger the locator owns (ScreenTaggingCoordinator): activity lifecycle, window focus
 * and session boundaries come in, tag requests go out.
 */
interface ScreenTagger2 {
    fun requestTag(activity: Activity, mode: ScreenMode, source: TagSource, providedName: String?, tagger: String?): SessionEvent3

    fun onSessionStart(startTime: Long)

    fun onSessionEnd(endTime: Long)

    fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean)

    fun onActivityDestroyed(activity: Activity)

    fun updateWindowFocus(activity: Activity)

    fun triggerAutoTag2(activity: Activity, tagSource: TagSource)

    fun setActiveActivity(activity: Activity)
}
