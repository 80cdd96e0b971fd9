/*
 * Turns the outcome of a verification request into a value passed to onResult: a Success2, a
 * previously cached result, or a FailureResult. onProgress handles a parsed JSON body. It may
 * purge pending sessions, it rejects status=false responses, and otherwise it builds a Success2
 * from settings, upload tokens and metadata. That Success2 is stored in settingsCache under the
 * app key and session id before it is delivered. onFailure handles transport errors and onResponse
 * handles HTTP error codes. Both fall back to settingsCache.getCached, for non-DNS IO errors and
 * for 5xx codes respectively.
 */
package app.session

import com.uxcam.screenaction.log.Verbose
import com.uxcam.screenaction.log.Verbose.LogTag
import java.io.IOException
import java.net.UnknownHostException
import okhttp3.Response
import org.json.JSONObject
import app.orientation.ErrorFormatter
import common.SessionPurger

/**
 * 验证回调处理类
 *
 * Handles HTTP response parsing for session verification
 */
internal class VerificationCallback(
    private val appKey: String,
    private val onResult: (Any) -> Unit,
    private val settingsCache: SettingsRepository,
    private val sessionPolicy: VerificationContext
) : UploadCallback3 {

    /**
     * The duration is used only in log lines.
     */
    override fun onProgress(response: JSONObject, startTime: Long, endTime: Long) {
        val duration = endTime - startTime

        try {
            // Handle purge command
            if (response.optBoolean("purge", false)) {
                // Only the first eight characters of the app key are logged.
                Verbose.i("[VERIFY_SUCCESS] AppKey=${appKey.take(8)} Purge pending sessions", LogTag.VERIFY)
                // The purge runs before the status check, so a response carrying both purge=true
                // and status=false still purges.
                SessionPurger.purgePending()
            }

            // Check response status
            val status = response.optBoolean("status", true)
            if (!status) {
                Verbose.debugE("[VERIFY_RESPONSE_ERROR] Received response status=false from verification endpoint")
                val errorObj = response.optJSONObject("error")
                // The elvis fallback covers a missing "error" object. optString's default covers
                // an error object that has no "message".
                val message = errorObj?.optString("message", "Verification failed with unknown error")
                    ?: "Verification failed with unknown error"
                Verbose.e("[VERIFY_RESPONSE_ERROR] AppKey=${appKey.take(8)} Duration=${duration}ms Error=$message Result=FAILURE Retryable=false", LogTag.VERIFY)
                // A status=false rejection is reported as PRECONDITION_FAILED.
                onResult(FailureResult(
                    errorCode = ErrorCode.PRECONDITION_FAILED,
                    message = message
                ))
                return
            }

            // Extract session data
            val data = response.optJSONObject("data")
            // org.json optString returns an empty string for a missing key, so "unknown-session"
            // is used only when the "data" object itself is absent. A data object without
            // sessionId yields an empty id.
            val sessionId = data?.optString("sessionId") ?: "unknown-session"

            // Create verified settings
            val verifiedSettings = SettingsRepository.parseVerifyResult(sessionId, response)

            // Try to parse upload tokens (optional - null if tokens missing)
            val uploadTokens: UploadTokens? = SettingsRepository.parseUploadTokens(response)

            // Parse metadata
            val metadata = settingsCache.parseMetadata(response, sessionPolicy)

            // Success logging with token info
            val isOfflineSession = metadata.offlineSession
            Verbose.i("[VERIFY_SUCCESS] AppKey=${appKey.take(8)} SessionId=$sessionId Duration=${duration}ms RecordingEnabled=${verifiedSettings.recordingEnabled} UploadEnabled=${verifiedSettings.uploadEnabled} HasUploadTokens=${uploadTokens != null} IsOfflineSession=$isOfflineSession", LogTag.VERIFY)
            Verbose.debugD("[VERIFY_SUCCESS] VideoQuality=${verifiedSettings.videoQuality} LogLevel=${verifiedSettings.logLevel}")

            // Store in cache
            val responseRecord = Success2(verifiedSettings, uploadTokens, metadata, response)
            // The result is cached before delivery, so the cache already holds it when onResult
            // runs.
            settingsCache.store(appKey, sessionId, responseRecord)
            Verbose.i("[VERIFY_CACHED] SessionId=$sessionId TTL=${metadata.ttlSeconds}s VerifyLimitsReceived=${metadata.verifyLimits != null}", LogTag.VERIFY)

            onResult(responseRecord)
        } catch (e: Exception) {
            Verbose.e("[VERIFY_PARSE_ERROR] AppKey=${appKey.take(8)} Error=${e.javaClass.simpleName} Message=${e.message} Duration=${duration}ms Result=FAILURE Retryable=false", LogTag.VERIFY)
            Verbose.debugE(ErrorFormatter.format(e, StringBuilder("[VERIFY_PARSE_ERROR] Failed to parse verification response: ")))
            // Any exception from parsing, caching or logging in the try block becomes
            // INVALID_RESPONSE, with the exception attached as the cause.
            onResult(FailureResult(
                errorCode = ErrorCode.INVALID_RESPONSE,
                message = ErrorFormatter.format(e, StringBuilder("Failed to parse response: ")),
                cause = e
            ))
        }
    }

    override fun onFailure(exception: IOException) {
        // Check if this is a DNS resolution failure
        val isDnsFailure = exception is UnknownHostException

        // DNS failures skip the cache fallback and are reported as non-retryable.
        if (isDnsFailure) {
            // DNS failure - return failure immediately without cache fallback
            Verbose.e("[VERIFY_DNS_FAILURE] AppKey=${appKey.take(8)} Exception=UnknownHostException Message=${exception.message} SkippingCacheFallback=true Reason=DNS_RESOLUTION_FAILED", LogTag.VERIFY)
            Verbose.debugW("[VERIFY_DNS_FAILURE] DNS resolution failed - not creating offline session: ${exception.message}")

            onResult(FailureResult(
                errorCode = ErrorCode.NETWORK_ERROR,
                message = "DNS resolution failed: ${exception.message}",
                retryable = false,
                cause = exception
            ))
            return
        }

        // Other network exceptions - try cache fallback
        Verbose.e("[VERIFY_NETWORK_EXCEPTION] AppKey=${appKey.take(8)} Exception=${exception.javaClass.simpleName} Message=${exception.message} AttemptingCacheFallback=true", LogTag.VERIFY)
        Verbose.debugW("[VERIFY_NETWORK_EXCEPTION] Network exception during verification - attempting cache fallback: ${exception.message}")

        // Whatever getCached returns is passed to onResult unchanged, just as a fresh success
        // would be.
        val cached = settingsCache.getCached(appKey)
        if (cached != null) {
            Verbose.i("[VERIFY_CACHE_FALLBACK] AppKey=${appKey.take(8)} Using cached settings after network exception", LogTag.VERIFY)
            // Successfully using cache - propagate cached settings via onResult
            onResult(cached)
        } else {
            // Network exception and no cache available - propagate as retryable failure
            val result = FailureResult(
                errorCode = ErrorCode.NETWORK_ERROR,
                message = exception.message,
                retryable = true,
                cause = exception
            )
            // With no cache available, a non-DNS IO error is reported as a retryable
            // NETWORK_ERROR.
            onResult(result)
        }
    }

    override fun onResponse(response: Response) {
        // Map HTTP status to error code
        val errorCode = when (response.code) {
            // For example, 401 and 403 map to UNAUTHORIZED and are not retryable. 429 maps to
            // RATE_LIMITED and 503 to SERVER_ERROR, both retryable. 404 maps to UNKNOWN and is
            // still retryable.
            401, 403 -> ErrorCode.UNAUTHORIZED
            429 -> ErrorCode.RATE_LIMITED
            in 500..599 -> ErrorCode.SERVER_ERROR
            else -> ErrorCode.UNKNOWN
        }

        // Determine if retryable
        val isRetryable = response.code !in listOf(401, 403)

        Verbose.e("[VERIFY_HTTP_ERROR] AppKey=${appKey.take(8)} HttpStatus=${response.code} Reason=$errorCode Message=${response.message} Result=FAILURE Retryable=$isRetryable AttemptingCacheFallback=${errorCode == ErrorCode.SERVER_ERROR}", LogTag.VERIFY)
        Verbose.debugW("[VERIFY_HTTP_ERROR] HTTP ${response.code} - ${response.message}, Retryable=${isRetryable}")

        // Try cache fallback for server errors
        val result = if (errorCode == ErrorCode.SERVER_ERROR) {
            // Only 5xx codes consult the cache. A 502 with a cached entry delivers that entry. A
            // 502 without one delivers a retryable SERVER_ERROR failure.
            val cached = settingsCache.getCached(appKey)
            if (cached != null) {
                Verbose.i("[VERIFY_CACHE_FALLBACK] AppKey=${appKey.take(8)} Using cached settings after server error (${response.code})", LogTag.VERIFY)
                // Cached settings are propagated via onResult (same as success path)
                cached
            } else {
                FailureResult(
                    errorCode = errorCode,
                    message = "HTTP ${response.code}: ${response.message}",
                    retryable = isRetryable
                )
            }
        } else {
            // Non-5xx codes never use the cache, including 429.
            FailureResult(
                errorCode = errorCode,
                message = "HTTP ${response.code}: ${response.message}",
                retryable = isRetryable
            )
        }

        onResult(result)
    }
}
