/*
 * Stores verification responses in private SharedPreferences, one JSON string per key holding a
 * creation time and a payload. Entries are keyed by app key or by session id under separate
 * prefixes. The companion checks whether a cached response's links are still usable. A response is
 * usable only if its S3 presigned request, minus a fifteen-minute margin, has not expired, and any
 * cancel link's expiresOn is still in the future.
 */
package app.session

import android.content.Context
import com.uxcam.screenaction.log.Verbose
import org.json.JSONObject
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Repository for caching and retrieving verification URLs.
 *
 * Validates both S3 presigned URL and cancel link expiry.
 *
 * @param context Application context
 */
class VerificationCache @JvmOverloads constructor(
    private val context: Context,
    verificationRequestBody: SessionMetadata? = null,
    private val apiService: VerificationApi? = null,
    private val verificationAccessToCore: ContextHelper? = null,
    private val pendingCountsProvider: StorageStatsCache? = null
) {
    private val prefs = context.getSharedPreferences("UXCamVerificationCache", Context.MODE_PRIVATE)

    /** The last verify answer kept for this app key, or null. */
    fun get(appKey: String): CachedVerificationEntry? = read("app_$appKey")

    /**
     * App and session entries use distinct prefixes, so an app key and a session id with the same
     * text never overwrite each other.
     */
    fun save(appKey: String, entry: CachedVerificationEntry) = write("app_$appKey", entry)

    fun saveForSession(sessionId: String, entry: CachedVerificationEntry) = write("session_$sessionId", entry)

    fun getForSession(sessionId: String): CachedVerificationEntry? = read("session_$sessionId")

    private fun read(key: String): CachedVerificationEntry? {
        val stored = prefs.getString(key, null) ?: return null
        // A missing key returns null early; a missing createdAt or payload field, or corrupt JSON,
        // also yields null, so a bad entry reads as a cache miss.
        return try {
            val json = JSONObject(stored)
            CachedVerificationEntry(json.getLong("createdAt"), json.getJSONObject("payload"))
        } catch (e: Exception) {
            null
        }
    }

    private fun write(key: String, entry: CachedVerificationEntry) {
        val json = JSONObject().put("createdAt", entry.createdAt).put("payload", entry.payload)
        // apply() writes to disk asynchronously and returns at once, while later reads through the
        // same preferences see the new value immediately.
        prefs.edit().putString(key, json.toString()).apply()
    }

    /**
     * Cache verification response from API calls for current session.
     */
    /**
     * Gets the current cached verification response for the session.
     * @return The cached JSONObject response, or null if no cache exists
     */
    var cachedResponse: JSONObject? = verificationRequestBody?.payload


    companion object {
        fun isCachedResponseValid(response: JSONObject): Boolean {
            return try {
                val dataObject = response.getJSONObject("data")
                // Expects the path data.s3.data.body, holding the signing date and lifetime; any
                // missing level throws, and the catch returns false.
                val s3Object = dataObject.getJSONObject("s3").getJSONObject("data")
                val bodyObject = s3Object.getJSONObject("body")

                val requestTime = bodyObject.getString("X-Amz-Date")
                val lifeTime = bodyObject.getLong("X-Amz-Expires")


                // Parse request time
                val dateFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
                // X-Amz-Date is expressed in UTC, so the parser must use UTC or the expiry would
                // shift by the device's offset.
                dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                val parsedDate = dateFormat.parse(requestTime)

                // Calculate expiry time; an unparsable date makes the S3 link invalid
                val s3LinkValid = if (parsedDate == null) {
                    false
                } else {
                    val requestTimeMs = parsedDate.time
                    val awsExpirySeconds = lifeTime
                    val bufferSeconds = 15 * 60 // 15 minutes buffer
                    val totalExpirySeconds = awsExpirySeconds - bufferSeconds
                    // For example, X-Amz-Expires 3600 leaves 2700 seconds, so a request signed at
                    // 12:00:00 UTC stays valid until 12:45:00. A lifetime of 900 seconds or less
                    // expires at or before its signing time.
                    val expiryTimeMs = requestTimeMs + (totalExpirySeconds * 1000)

                    val currentTimeMs = java.util.Date().time
                    currentTimeMs < expiryTimeMs
                }

                val cancelUrl = dataObject.optString("cancelledSessionUrl")
                // An absent or empty cancelledSessionUrl does not block validity; only a link that
                // is present is checked.
                val cancelLinkValid = if (cancelUrl.isNotEmpty()) isLinkUnexpired(cancelUrl) else true

                val isValid = s3LinkValid && cancelLinkValid

                // Only log when cache is invalid
                if (!isValid) {
                    Verbose.w(
                        "[REPO_CACHE_INVALID] S3LinkValid=$s3LinkValid CancelLinkValid=$cancelLinkValid Reason=LinksExpired",
                        Verbose.LogTag.VERIFY
                    )

                    Verbose.debugD("[REPO_CACHE_INVALID] S3 link valid: $s3LinkValid, Cancel link valid: $cancelLinkValid")
                }

                isValid

            } catch (e: Exception) {
                Verbose.w(
                    "[REPO_CACHE_VALIDATION_ERROR] Error=${e.javaClass.simpleName} Message=${e.message}",
                    Verbose.LogTag.VERIFY
                )
                Verbose.debugW("[REPO_CACHE_VALIDATION_ERROR] Failed to validate cached response: ${e.message}")
                // Any parse or structure failure counts as invalid, so a malformed response is
                // treated the same as an expired one.
                false
            }
        }

        /**
         * Checks whether the URL's expiresOn query parameter (in seconds) is still in the future
         */
        fun isLinkUnexpired(urlString: String): Boolean {
            return try {
                val url = URL(urlString)
                val query = url.query
                // A URL without a query, or a parameter that has no '=', throws inside the try,
                // and the link reads as expired.
                val params = query.split("&").associate {
                    val (k, v) = it.split("=")
                    k to v
                }
                // A missing or non-numeric expiresOn also makes the link read as expired.
                params["expiresOn"]?.toLongOrNull()?.let { expiresOnSeconds ->
                    val nowMillis = System.currentTimeMillis()
                    val nowSeconds = TimeUnit.MILLISECONDS.toSeconds(nowMillis)
                    // The comparison is in whole seconds. For example, expiresOn 1000 is unexpired
                    // at 999.9 s (truncated to 999) and expired at exactly 1000.
                    nowSeconds < expiresOnSeconds
                } ?: false
            } catch (e: Exception) {
                false
            }
        }
    }

}
