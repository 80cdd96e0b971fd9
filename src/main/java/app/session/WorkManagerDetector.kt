/*
 * Reports whether WorkManager.getInstance(Context) can be called without error, and caches the
 * first answer in a volatile field for the rest of the process. A missing class, a failure inside
 * getInstance, or any other exception all count as unavailable.
 */
package app.session

import android.content.Context
import app.orientation.ErrorFormatter
import com.uxcam.screenaction.log.Verbose
import java.lang.reflect.InvocationTargetException

/** Utility to detect WorkManager availability. */
internal object WorkManagerDetector {
    @Volatile
    private var workManagerAvailable: Boolean? = null
    
    /**
     * Check if WorkManager is available and initialized.
     * Caches the result.
     */
    @JvmStatic
    fun isWorkManagerAvailable(context: Context): Boolean {
        // The cache is never cleared, so a false from a check made before WorkManager was set up
        // stays false. Two threads that miss the cache together may both probe.
        workManagerAvailable?.let { return it }

        val available = try {
            // Try to get WorkManager instance
            androidx.work.WorkManager::class.java
                .getMethod("getInstance", Context::class.java)
                .invoke(null, context)
            Verbose.debugD("[DETECTOR] WorkManager is available and initialized")
            true
        } catch (e: ClassNotFoundException) {
            Verbose.debugW("[DETECTOR] WorkManager class not found on classpath")
            false
        } catch (e: NoClassDefFoundError) {
            Verbose.debugW("[DETECTOR] WorkManager not available: ${e.message}")
            false
        } catch (e: java.lang.reflect.InvocationTargetException) {
            // getInstance threw: WorkManager not initialized
            Verbose.debugW("[DETECTOR] WorkManager not initialized: ${e.cause?.message ?: e.message}")
            // InvocationTargetException wraps whatever getInstance threw, and its cause carries
            // the message that gets logged.
            false
        } catch (e: Exception) {
            Verbose.debugW(ErrorFormatter.format(e, StringBuilder("[DETECTOR] Unexpected error checking WorkManager: ")))
            false
        }

        workManagerAvailable = available
        return available
    }
}
