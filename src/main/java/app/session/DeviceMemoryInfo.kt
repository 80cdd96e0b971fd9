/*
 * Reads the device's total RAM from the ActivityManager and returns it in whole megabytes; the
 * class keeps no state.
 */
package app.session

import android.app.ActivityManager
import android.app.Application
import android.content.Context

class DeviceMemoryInfo(context: Application) {

    companion object {

        internal fun getTotalMemoryMb(context: Context): Int {
            val actManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memInfo = ActivityManager.MemoryInfo()
            actManager.getMemoryInfo(memInfo)
            val totalMemory = memInfo.totalMem
            // Dividing by 1048576 truncates, so 4,294,967,296 bytes give 4096.
            return (totalMemory / (1024L * 1024L)).toInt()
        }

    }

}
