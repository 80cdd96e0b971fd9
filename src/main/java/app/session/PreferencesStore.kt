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

    /** The bytes uploaded over mobile data this month. */
    fun setMobileDataUsed(bytes: Long) = prefs.edit().putLong("mobile_data_used_size", bytes).apply()

    /**
     * Keeps a backend cancel to send: the backend session id joins the set of cancelled sessions,
     * with its reason code (-2 while the cancel is being sent).
     */
    fun setCancelReason(backendSessionId: String, reason: Int) {
        val ids = HashSet(prefs.getStringSet(CANCELLED_SESSIONS, null) ?: emptySet())
        ids.add(backendSessionId)
        prefs.edit().putStringSet(CANCELLED_SESSIONS, ids).putInt(CANCEL_REASON + backendSessionId, reason).apply()
    }

    fun clearCancelledSession(backendSessionId: String) {
        val ids = HashSet(prefs.getStringSet(CANCELLED_SESSIONS, null) ?: emptySet())
        ids.remove(backendSessionId)
        prefs.edit().putStringSet(CANCELLED_SESSIONS, ids).apply()
    }

    fun clearSessionReason(backendSessionId: String) = prefs.edit().remove(CANCEL_REASON + backendSessionId).apply()

    /** The cancelled sessions with their reason codes. */
    fun getCancelSessionIDsWithCancelledReason(): HashMap<String, Int> {
        val result = HashMap<String, Int>()
        for (id in prefs.getStringSet(CANCELLED_SESSIONS, null) ?: emptySet()) {
            result[id] = prefs.getInt(CANCEL_REASON + id, BackgroundReason.UNKNOWN.code)
        }
        return result
    }

    private companion object {
        const val CANCELLED_SESSIONS = "cancelled_session_ids"
        const val CANCEL_REASON = "cancel_reason_"
    }
}
