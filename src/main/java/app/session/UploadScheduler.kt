package app.session

import android.content.Context
import com.uxcam.screenaction.log.Verbose

/**
 * Holds the process's upload schedulers: the WorkManager wrapper when WorkManager is there, else
 * the legacy two-tier scheduler (WorkManager, then a direct coroutine). Callers try the legacy
 * delegate first, then the wrapper; a wrapper that fails to enqueue is replaced by a legacy one.
 */
internal object UploadScheduler {
    @Volatile
    @JvmField
    var legacyDelegate: SessionUploadScheduler2? = null

    @Volatile
    @JvmField
    var workManagerWrapper: SessionUploadScheduler? = null

    @Volatile
    @JvmField
    var workManagerAvailable: Boolean = false

    /** Picks the scheduler once; later calls keep what is set. */
    @JvmStatic
    @Synchronized
    fun initialize(context: Context) {
        if (legacyDelegate != null || workManagerWrapper != null) return
        val appContext = context.applicationContext ?: context
        if (WorkManagerDetector.isWorkManagerAvailable(appContext)) {
            try {
                workManagerWrapper = SessionUploadScheduler(appContext)
                workManagerAvailable = true
                Verbose.debugD("[SCHEDULER] Using WorkManager for session uploads", Verbose.LogTag.SESSION_UPLOAD)
                return
            } catch (e: Exception) {
                Verbose.debugW("[SCHEDULER] WorkManager wrapper unavailable: ${e.message}", Verbose.LogTag.SESSION_UPLOAD)
            }
        }
        workManagerAvailable = false
        legacyDelegate = SessionUploadScheduler2(appContext)
        Verbose.debugD("[SCHEDULER] Using the legacy scheduler for session uploads", Verbose.LogTag.SESSION_UPLOAD)
    }
}
