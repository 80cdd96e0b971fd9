package app.occlusion

import android.app.Activity

/** Supplies the per-screen preferences of a capture; null means the defaults. */
interface PreferencesProvider {
    fun preferencesFor(activity: Activity, screenTagName: String?): OcclusionPreferences?
}
