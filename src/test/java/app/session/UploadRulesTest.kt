package app.session

import android.content.Context
import android.net.ConnectivityManager
import com.lanlenia.maestro.pizzamaestro.SessionSteps
import com.uxcam.datamodel.DataModelConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.util.Calendar

/** The rules an upload passes before it goes (network and mobile data quota) and after it fails (retry backoff). */
@RunWith(RobolectricTestRunner::class)
class UploadRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val quota = DataQuotaChecker(NetworkTypeResolver())

    /** A session folder holding a data file of [bytes] bytes; returns the data file. */
    private fun session(bytes: Int): File {
        val folder = Files.createTempDirectory("session").toFile()
        return File(folder, "data.json").apply { writeBytes(ByteArray(bytes)) }
    }

    private fun usedThisMonth(bytes: Long) {
        context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE).edit()
            .putInt("current_month", Calendar.getInstance()[Calendar.MONTH] + 1).putLong("mobile_data_used_size", bytes).commit()
    }

    @Test
    fun wifiAlwaysUploadsMobileOnlyWithinItsMonthlyLimitAndNoNetworkNever() {
        val file = session(600 * 1024)
        DataModelConfig.mobileDataLimit = 0
        // Robolectric's device starts on a mobile network: without a monthly allowance nothing goes.
        assertFalse(quota.isUploadAllowed(context, file))

        DataModelConfig.mobileDataLimit = 1 // MB
        usedThisMonth(0)
        assertTrue(quota.isUploadAllowed(context, file))
        usedThisMonth(500 * 1024L)
        assertFalse(quota.isUploadAllowed(context, file))

        SessionSteps.deviceOnWifi()
        assertTrue(quota.isUploadAllowed(context, file))

        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertFalse(quota.isUploadAllowed(context, file))
    }

    @Test
    fun aNewMonthStartsWithTheWholeMobileAllowance() {
        val file = session(600 * 1024)
        DataModelConfig.mobileDataLimit = 1
        usedThisMonth(900 * 1024L)
        val prefs = context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)
        prefs.edit().putInt("current_month", Calendar.getInstance()[Calendar.MONTH]).commit() // last month's count

        assertTrue(quota.isUploadAllowed(context, file))
        assertEquals(0L, prefs.getLong("mobile_data_used_size", -1))
    }

    @Test
    fun aFailedUploadWaitsLongerEachTimeUpToThirtySecondsAndIsNotScheduledMeanwhile() {
        val manager = UploadManager.getInstance()
        val record = manager.sessionStore.getOrCreateSession("retry-session")
        record.backendSessionId = "backend-1"
        record.dataReady = true
        record.hasVideo = false

        val waits = (1..7).map {
            val before = System.currentTimeMillis()
            manager.onUploadResult(false, "retry-session", false, false, "HTTP 503")
            record.nextRetryAt - before
        }
        assertEquals(listOf(5L, 10, 15, 20, 25, 30, 30), waits.map { (it + 500) / 1000 })
        assertEquals(7, record.failureCount)
        assertEquals("HTTP 503", record.lastError)

        // While it waits, a new scheduling pass leaves it alone; once the wait is over it is picked up.
        manager.retryNotifier.scheduleSession(record)
        assertEquals(SessionStatus.FAILED, record.status)
        record.nextRetryAt = 0L
        manager.retryNotifier.scheduleSession(record)
        assertTrue(record.status == SessionStatus.READY || record.status == SessionStatus.SCHEDULED)

        // A success clears the failures.
        manager.onUploadResult(true, "retry-session", true, false, null)
        assertEquals(0, record.failureCount)
        assertEquals(0L, record.nextRetryAt)
    }
}
