/*
 * Cancels an uploaded session on the backend. cancelSession finds the verification response cached
 * in the "UXCamPreferences" store under the session's key and takes data.cancelledSessionUrl from
 * it. It then hands a block to retryWithBackoff, and each attempt builds a fresh JSON body and
 * runs postCancel's blocking OkHttp call on the IO dispatcher. postCancel reports its outcome only
 * by throwing, retryWithBackoff uses the exception type to decide whether to try again, and
 * cancelSession turns the final outcome into a Result.
 */
package app.session

import android.content.Context
import android.os.Build
import app.device.DeviceInfo
import app.orientation.ErrorFormatter
import com.uxcam.screenaction.log.Verbose
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.io.IOException
import kotlin.math.pow

/**
 * Reads the cancel URL cached for a session and retries the cancel work with backoff. Every
 * failure is logged and returned as Result.failure, never thrown; a cancelled caller's
 * CancellationException is rethrown.
 */
class SessionCancelClient(private val context: Context) {

    suspend fun cancelSession(
        sessionId: String,
        reason: BackgroundReason
    ): Result<Unit> {
        return try {
            // A missing URL ends here as a failure, with no network call and without the error log
            // below; getCachedCancelUrl has already logged a warning.
            val cancelledSessionUrl = getCachedCancelUrl(sessionId)
                ?: return Result.failure(Exception("No cancel URL found for session $sessionId"))
            retryWithBackoff(
                maxRetries = 3,
                initialDelayMs = 500L
            ) {
                // The body is built inside the block, so every attempt rereads the device id;
                // Dispatchers.IO keeps the blocking execute off the caller's thread.
                withContext(Dispatchers.IO) {
                    postCancel(cancelledSessionUrl, buildCancelRequestBody(sessionId, reason.code))
                }
            }

            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Verbose.e(
                ErrorFormatter.format(e, StringBuilder("Cancel session failed: ")),
                Verbose.LogTag.SESSION_UPLOAD
            )
            Result.failure(e)
        }
    }

    private fun getCachedCancelUrl(sessionId: String): String? {
        val prefs = context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)
        return try {
            val jsonStr = prefs.getString("verification_response_$sessionId", null)
            if (jsonStr.isNullOrEmpty()) {
                Verbose.w(
                    "No cached verification response for session $sessionId",
                    Verbose.LogTag.SESSION_UPLOAD
                )
                return null
            }

            val root = JSONObject(jsonStr)
            val data = root.optJSONObject("data")
            // optString yields an empty string for a missing field, so a missing data object and a
            // missing field both fall to the null branch below.
            val url = data?.optString("cancelledSessionUrl")

            if (url.isNullOrEmpty()) {
                Verbose.w(
                    "No cancelledSessionUrl in cached response",
                    Verbose.LogTag.SESSION_UPLOAD
                )
                null
            } else {
                url
            }
        } catch (e: JSONException) {
            Verbose.e(
                "Failed to parse cached verification response: ${e.message}",
                Verbose.LogTag.SESSION_UPLOAD
            )
            null
        }
    }

    /**
     * Posts the cancel to the session's cancel address. A refused link (401/403) is a
     * VerificationException, not retried; a network or server failure is a CancelledException.
     */
    private fun postCancel(url: String, body: RequestBody) {
        val request = Request.Builder().url(url).post(body).build()
        try {
            // use closes the response on every path, including the early return for a 2xx code and
            // the throws below.
            HttpClientHolder().client.newCall(request).execute().use { response ->
                if (response.isSuccessful) return
                // Only these two codes skip retries, because retryWithBackoff rethrows
                // VerificationException at once; any other non-2xx code, such as 500, is retried.
                if (response.code == 401 || response.code == 403) {
                    throw VerificationException("Cancel refused: HTTP ${response.code}")
                }
                throw CancelledException("Cancel failed: HTTP ${response.code}")
            }
        } catch (e: IOException) {
            // Connection and read errors from execute become a retriable CancelledException; a
            // null message gets the fixed text.
            throw CancelledException(e.message ?: "Cancel request failed")
        }
    }

    private suspend fun <T> retryWithBackoff(
        maxRetries: Int = 3,
        initialDelayMs: Long = 500,
        operation: suspend () -> T
    ): T {
        var delayMs = initialDelayMs
        var lastException: Exception? = null

        // With the defaults: attempt 1 fails, wait 500 ms; attempt 2 fails, wait 1000 ms; attempt
        // 3 fails with no wait, and its exception is thrown. Success on any attempt returns at
        // once.
        repeat(maxRetries) { attempt ->
            try {
                return operation()
            } catch (e: Exception) {
                lastException = e
                Verbose.w(
                    ErrorFormatter.format(
                        e,
                        StringBuilder("Cancel attempt ").append(attempt + 1).append('/').append(maxRetries)
                            .append(" failed: ")
                    ),
                    Verbose.LogTag.SESSION_UPLOAD
                )
                if (e is VerificationException) throw e

                if (attempt < maxRetries - 1) {
                    delay(delayMs)
                    delayMs = (delayMs * 2.0.pow(1.0)).toLong()
                }
            }
        }

        // The fallback applies only when maxRetries is zero or less, since any run of the loop
        // stores an exception.
        throw lastException ?: Exception("Retry failed with unknown error")
    }

    private fun buildCancelRequestBody(
        paramsKey: String,
        reasonForCancellation: Int
    ): RequestBody {
        val verificationParams = try {
            val prefs = context?.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)
            val paramsJson = if (prefs == null) "" else prefs.getString(paramsKey, null)

            if (!paramsJson.isNullOrEmpty()) {
                JSONObject(paramsJson)
            } else {
                JSONObject()
            }
        } catch (e: Exception) {
            Verbose.e("Failed to get verification params: $e", Verbose.LogTag.USER_PROPERTIES)
            JSONObject()
        }

        // Carries the reason code and device id, plus the platform, the OS release and fixed SDK
        // version strings.
        val json = JSONObject().apply {
            put("reasonForCancellation", reasonForCancellation)
            put("deviceId", DeviceInfo.getDeviceId(context))
            put("platform", "android")
            put("osVersion", Build.VERSION.RELEASE)
            put("sdkVersion", "3.8.13")
            put("sdkVersionNumber", "630")
        }

        return json.toString().toRequestBody("application/json".toMediaType())
    }
}
