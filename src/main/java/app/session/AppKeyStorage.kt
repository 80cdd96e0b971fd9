package app.session

import app.util.ActivityHelper

/** The app keys that verified on this device, oldest first, kept as one comma-joined preference. */
object AppKeyStorage {
    private const val KEY = "app_keys"

    @JvmStatic
    fun read(): MutableList<String> {
        val stored = ActivityHelper.getApplicationContext()?.let { PreferencesStore(it).getString(KEY) }
        return stored?.split(",")?.filter { it.isNotEmpty() }?.toMutableList() ?: mutableListOf()
    }

    @JvmStatic
    fun save(keys: String) {
        ActivityHelper.getApplicationContext()?.let { PreferencesStore(it).putString(KEY, keys) }
    }
}
