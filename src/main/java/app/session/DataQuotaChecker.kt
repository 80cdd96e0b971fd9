/*
 * Decides whether a session folder may be uploaded, given the current network type and a monthly
 * mobile data quota kept in the "UXCamPreferences" shared preferences. Each call first compares
 * the stored month with the current one and resets the used-data counter when they differ. On
 * mobile with a positive limit, it compares the size of the session file's parent folder with the
 * quota that is left. Wi-Fi is always allowed. Any other case is rejected, including mobile when
 * no positive limit is set.
 */
package app.session

import android.content.Context
import app.util.ActivityHelper
import com.uxcam.datamodel.DataModelConfig
import com.uxcam.screenaction.log.Verbose
import com.uxcam.screenaction.log.Verbose.LogTag
import java.io.File
import java.util.Calendar
import java.util.HashMap

/**
 * Enforces upload-level mobile data quota and keeps monthly usage state in sync.
 */
internal class DataQuotaChecker(val networkManager: NetworkTypeResolver) {

    fun isUploadAllowed(context: Context, sessionFile: File): Boolean {
        val currentNetworkType = networkManager.getNetworkType(context)
        val sharedPref = context.getSharedPreferences(
            "UXCamPreferences",
            Context.MODE_PRIVATE
        )
        // A missing preferences object or key reads as 0, and 0 never equals a month in 1..12, so
        // the first call always takes the reset branch.
        val loggedMonth = if (sharedPref == null) 0 else sharedPref.getInt("current_month", 0)
        val cal = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so adding 1 gives 1 for January through 12 for December.
        val currentMonth = cal[Calendar.MONTH] + 1

        if (loggedMonth != currentMonth) {
            val store = PreferencesStore(context)
            store.putInt("current_month", currentMonth)
            store.setMobileDataUsed(0L)
            Verbose.debugD("New Month $currentMonth, resetting quota")
        }

        if (currentNetworkType == NetworkType.MOBILE && DataModelConfig.mobileDataLimit > 0) {
            val folderSize = ActivityHelper.folderSize(sessionFile.parentFile)
            // The limit is configured in megabytes and converted to bytes, for example 10 becomes
            // 10 * 1024 * 1024 = 10485760.
            val dataSizeLimit = DataModelConfig.mobileDataLimit * 1024L * 1024L
            val sessionPref = context.getSharedPreferences(
                "UXCamPreferences",
                Context.MODE_PRIVATE
            )
            val dataUsed = sessionPref?.getLong("mobile_data_used_size", 0L) ?: 0L
            Verbose.w("Used mobile data: $dataUsed", LogTag.SESSION)
            // Worked case: with a limit of 10485760 bytes and 10000000 bytes already used, 485760
            // bytes remain, so a 500000-byte folder is rejected.
            if (folderSize > (dataSizeLimit - dataUsed)) {
                val errorMsg =
                    "Session upload failed with reason: due to monthly mobile data limit which is set to $dataSizeLimit kb"
                Verbose.e(errorMsg, LogTag.SESSION)
                val args = HashMap<String, String>()
                val log = "[ #event# ]".replace("#event#", "Monthly Data Limit Reached")
                args["site_of_error"] = "DataUsageTrackerImpl::isBelowDataSizeLimit"
                args["data_limit_kb"] = dataSizeLimit.toString()
                Analytics.logError(log, args)
                return false
            }
            return true
        }

        if (currentNetworkType == NetworkType.WIFI) {
            return true
        }

        // This point is reached for mobile with a limit of 0 or less, and for any type other than
        // MOBILE or WIFI.
        Verbose.e(
            "Session upload failed with reason: due to 3G / WIFI policy",
            LogTag.SESSION
        )
        return false
    }
}
