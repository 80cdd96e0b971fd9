/*
 * Keeps a persisted count of offline sessions under one preference key, which can be read or
 * raised by one.
 */
package app.session

import com.uxcam.screenaction.log.Verbose

class OfflineSessionCounter(
    val preferenceHelper: PreferencesStore
) {

    fun getOfflineSessionCount(): Int = preferenceHelper.getInt("current_offline_session_count")
    
    /**
     * Increment current offline session count
     * Uses synchronized to prevent race conditions
     */
    @Synchronized
    fun incrementOfflineSessionCount() {
        val currentCount = preferenceHelper.getInt("current_offline_session_count")
        // The read, add and write all run under the instance lock, so two calls on this instance
        // both count: a stored 4 becomes 5, then 6.
        val newCount = currentCount + 1
        preferenceHelper.putInt("current_offline_session_count", newCount)
        Verbose.debugD("Incremented offline count: $currentCount → $newCount")
    }
}
