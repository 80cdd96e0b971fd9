package app.session

import android.content.Context

/** The SDK's preferences ("UXCamPreferences"): the counters, flags and cached answers it keeps. */
class PreferencesStore(context: Context) {
    private val prefs = context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)

    fun getInt(key: String): Int = prefs.getInt(key, 0)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getString(key: String): String? = prefs.getString(key, null)

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}
