package app.session

import android.content.Context
import com.uxcam.screenaction.log.Verbose
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Facade for session configuration and context building.
 *
 * This delegates all network requirements to [SdkPayloadBuilder].
 *
 * Components:
 * - [SdkPayloadBuilder]: Network I/O for SDK API communication
 * - [VerificationCache]: Persistent caching
 * - [VerificationContext]: Unified data context
 */
class SettingsRepository(
    @JvmField internal val context: Context,
    @JvmField internal val uxConfigRepository: ConfigHolder,
    @JvmField internal val defaultEnvironmentProvider: Sendable,
    @JvmField internal val apiServiceProvider: OcclusionConfig = OcclusionConfig(),
    @JvmField internal val requestBuilder: EventMarker =
        SdkPayloadBuilder(context, defaultEnvironmentProvider, uxConfigRepository),
    internal val verificationCache: VerificationCache = VerificationCache(context),
    private val contextBuilder: SessionDataProvider,
) {
    /** API service, created on first use. */
    private val apiService by lazy { apiServiceProvider.create(context) }

    /**
     * Retrieves cached settings for immediate use (offline/emergency).
     *
     * Extracts all available settings including maxOfflineVideos from cache.
     *
     * Note: SessionId is cleared for cached settings -
     * cached settings should not be used to resume an existing session.
     *
     * @param appKey Application identifier
     * @return Success2 if cache exists and is parseable, null otherwise
     */
    fun getCached(appKey: String): Success2? {
        // A missing entry gives null, which is the same result as an entry that fails to parse
        // further down.
        val cacheEntry = verificationCache.get(appKey)
        if (cacheEntry == null) {
            Verbose.w(
                "[CACHE_FALLBACK_MISS] AppKey=${appKey.take(8)} NoCache=true",
                Verbose.LogTag.VERIFY,
            )
            return null
        }

        // Any Throwable while reading the cached payload is logged and turned into null, so
        // callers cannot tell a corrupt entry from a cache miss.
        return try {
            // Extract maxOfflineVideos from cached settings
            val data = cacheEntry.payload.optJSONObject("data")
            val settings = data?.optJSONObject("settings")

            // This is null only when "data" or "settings" is absent. optInt returns 0 for a
            // missing key, and 0 can reach the limits below unchanged.
            val maybeMaxOfflineVideos = settings?.optInt("maxOfflineVideos")

            // Extract verifyLimits if present
            val verifyLimitsJson = cacheEntry.payload.optJSONObject("verifyLimits")
            // Values of 0 or less in verifyLimits count as unset. maxOfflineVideos then falls back
            // to settings, so {"maxOfflineVideos":0} with settings.maxOfflineVideos=5 gives 5.
            // parseVerificationMetadata uses the same rule.
            val verifyLimits =
                if (verifyLimitsJson != null) {
                    VerifyLimits(
                            verifyLimitsJson
                                .optInt("maxPendingSessions")
                                .takeIf { it > 0 },
                            verifyLimitsJson
                                .optInt("maxOfflineVideos")
                                .takeIf { it > 0 } ?: maybeMaxOfflineVideos,
                    )
                } else {
                    VerifyLimits(maybeMaxOfflineVideos)
                }

            // The age is only logged and does not limit how old a usable entry may be.
            val cacheAge = System.currentTimeMillis() - cacheEntry.createdAt
            val baseSettings = parseVerifyResult(null, cacheEntry.payload)

            Verbose.i(
                "[CACHE_FALLBACK_SUCCESS] AppKey=${appKey.take(8)} " +
                    "RecordingEnabled=${baseSettings.recordingEnabled} " +
                    "UploadEnabled=${baseSettings.uploadEnabled} " +
                    "MaxOfflineVideos=${verifyLimits.maxOfflineVideos} " +
                    "SessionIdCleared=true " +
                    "CacheAge=${cacheAge}ms",
                Verbose.LogTag.VERIFY,
            )

            // Cached results carry no upload tokens and no rawResponse, so cacheSettings ignores
            // them and never refreshes createdAt from stale data.
            Success2(
                VerifiedSettings.copyWith(baseSettings, 2), // mask 2: no sessionId, the rest kept
                null,
                VerificationMetadata(
                    verifyLimits = verifyLimits,
                    wasOfflinePipelineActive = true,
                    fromCache = true,
                ),
                null,
            )
        } catch (e: Throwable) {
            Verbose.e(
                "[CACHE_FALLBACK_ERROR] AppKey=${appKey.take(8)} " +
                    "Error=${e.javaClass.simpleName} " +
                    "Message=${e.message}",
                Verbose.LogTag.VERIFY,
            )
            Verbose.debugE("[CACHE_FALLBACK_ERROR] Failed to extract cached settings: ${e.message}")
            null
        }
    }

    /**
     * Re-verify for existing sessions (offline sessions, force refresh scenarios).
     *
     * verification entry point for existing sessions requiring token refresh.
     *
     * @param sessionId session to refresh
     * @param appKey application identifier
     * @return SettingsResult with fresh tokens
     */
    internal suspend fun ensureTokensReverify(
        sessionId: String,
        appKey: String,
    ): OperationResult {
        // The SessionInfo holds only the id, and needsReverify() is evaluated on it just for the
        // log line.
        val sessionInfo = SessionInfo(sessionId)

        Verbose.i(
            "[ENSURE_TOKENS_REVERIFY] SessionId=$sessionId " +
                "AppKey=${appKey.take(8)} " +
                "ForceRefresh=true " +
                "IsOfflineSession=${sessionInfo.needsReverify()}",
            Verbose.LogTag.VERIFY,
        )

        val verificationContext = contextBuilder.createSessionPayload(sessionInfo)

        // Verification runs on the IO dispatcher whatever dispatcher the caller suspends on.
        return when (val result = withContext(Dispatchers.IO) { verifySession(verificationContext, appKey) }) {
            is Success2 -> {
                Verbose.i(
                    "[ENSURE_TOKENS_REVERIFY_SUCCESS] SessionId=$sessionId " +
                        "HasTokens=${result.uploadTokens != null}",
                    Verbose.LogTag.VERIFY,
                )
                result
            }
            is FailureResult -> {
                Verbose.e(
                    "[ENSURE_TOKENS_REVERIFY_FAILED] SessionId=$sessionId " +
                        "Reason=${result.reason} " +
                        "Message=${result.message} " +
                        "Retryable=${result.retryable}",
                    Verbose.LogTag.VERIFY,
                )
                Verbose.debugE("[ENSURE_TOKENS_REVERIFY_FAILED] Re-verification failed for sessionId=$sessionId: ${result.message}")
                result
            }
            else -> result
        }
    }

    /**
     * Cache successful verification result
     */
    @Throws(JSONException::class)
    fun store(
        appKey: String,
        sessionId: String,
        success: Success2,
    ) {
        // Only results that carry the raw server JSON are cached, so results built from the cache
        // are never written back.
        if (success.rawResponse == null) return
        val now = System.currentTimeMillis()
        val cacheEntry =
            CachedVerificationEntry(
                now,
                success.rawResponse,
            )
        // The entry is always stored under the app key. A per-session copy is added only for a
        // real session id, skipping empty and "unknown-session".
        verificationCache.save(appKey, cacheEntry)
        if (sessionId.isNotEmpty() && sessionId != "unknown-session") {
            verificationCache.saveForSession(sessionId, cacheEntry)
        }
    }

    /**
     * Parses verification metadata from response.
     *
     * @param json Verification response JSON
     * @param context Verification context (to check local session info)
     * @return VerificationMetadata with verifyLimits and offline pipeline status
     */
    fun parseMetadata(json: JSONObject, context: VerificationContext): VerificationMetadata {
        // Extract maybeMaxOfflineVideos from settings.maxOfflineVideos
        val data = json.optJSONObject("data")
        val settings = data?.optJSONObject("settings")
        val maybeMaxOfflineVideos = settings?.optInt("maxOfflineVideos")

        // Extract verifyLimits if present
        val verifyLimitsJson = json.optJSONObject("verifyLimits")
        val verifyLimits = if (verifyLimitsJson != null) {
            VerifyLimits(
                verifyLimitsJson.optInt("maxPendingSessions").takeIf { it > 0 },
                verifyLimitsJson.optInt("maxOfflineVideos").takeIf { it > 0 } ?: maybeMaxOfflineVideos
            )
        } else {
            VerifyLimits(maybeMaxOfflineVideos)
        }

        // Check offline pipeline active (if local session ID present, then offline pipeline was active)
        val wasOfflinePipelineActive = context.sessionInfo?.needsReverify() ?: false

        return VerificationMetadata(
            System.currentTimeMillis(),
            900L,
            verifyLimits = verifyLimits,
            wasOfflinePipelineActive = wasOfflinePipelineActive
        )
    }

    /**
     * Runs the verification request for the given context.
     */
    private suspend fun verifySession(
        context: VerificationContext,
        appKey: String,
    ): OperationResult {
        val result = apiService.verify(VerifyUrlResolver().buildVerifyUrl("", "api"), (requestBuilder as SdkPayloadBuilder).buildRequestBody(appKey)) { VerificationCallback(appKey, it, this, context) }
        return result as OperationResult
    }

    /** Verifies the app key with the backend; a failed call falls back to the cached settings. */
    suspend fun verify(context: VerificationContext, appKey: String): OperationResult = verifySession(context, appKey)

    companion object {
        /** Parses the settings of a verification response. */
        public fun parseVerifyResult(
            sessionId: String?,
            json: JSONObject,
        ): VerifiedSettings {
            // A missing "data" yields an empty object, so every field takes its default: recording
            // and upload enabled, videoQuality 3, logLevel 4.
            val data = json.optJSONObject("data") ?: JSONObject()
            // Without a nested "settings" object, videoQuality is read from "data" itself.
            val settings = data.optJSONObject("settings") ?: data
            return VerifiedSettings(
                sessionId,
                data.optBoolean("recordingEnabled", true),
                data.optBoolean("uploadEnabled", true),
                settings.optInt("videoQuality", 3),
                data.optInt("logLevel", 4),
                json,
            )
        }

        /**
         * Parses upload tokens from response.
         */
        public fun parseUploadTokens(json: JSONObject): UploadTokens? {
            // Tokens need the full path data.s3.data.body, and a missing level anywhere returns
            // null.
            val data = json.optJSONObject("data")?.optJSONObject("s3")
            val s3Data = data?.optJSONObject("data")
            val body = s3Data?.optJSONObject("body") ?: return null

            val xAmzDate = body.optString("X-Amz-Date")
            // The lifetime is in seconds and defaults to 3600 when the header is absent.
            val tokenExpirationTime = body.optLong("X-Amz-Expires", 3600)

            // The 900-second margin applies only to lifetimes longer than the margin. 3600 becomes
            // 2700, while 600 stays 600.
            val timeBufferSeconds = 900L
            val safeExpirationTime =
                if (tokenExpirationTime > timeBufferSeconds) {
                    tokenExpirationTime - timeBufferSeconds
                } else {
                    tokenExpirationTime
                }

            // The base time is the signing time in UTC basic format. If that time is absent or
            // unparseable, the current device time is used instead.
            val currentTimeMillis =
                try {
                    val sdf = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                    val parsedDate = sdf.parse(xAmzDate)
                    parsedDate?.time ?: System.currentTimeMillis()
                } catch (e: Exception) {
                    System.currentTimeMillis()
                }

            // For example, a 3600 s lifetime gives signing time + 2,700,000 ms.
            val safeExpirationTimestamp = currentTimeMillis + (safeExpirationTime * 1000)

            // This is null only when "data" is absent.
            val callbackUrl = json.optJSONObject("data")?.optString("cancelledSessionUrl")

            return UploadTokens(safeExpirationTimestamp, callbackUrl)
        }
    }
}
