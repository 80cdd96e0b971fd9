/*
 * Decides whether a session's cached verification can be reused. It looks up the cache entry for
 * the session, parses upload tokens from its payload, and classifies the outcome as MissingTokens,
 * ExpiredTokens or ValidTokens. A ValidTokens outcome returns its wrapped Success2, marked
 * fromCache. Every other outcome falls through to ensureTokensReverify with the same session ID
 * and app key. Parse failures are caught and handled like expired tokens, so they also lead to
 * re-verification.
 */
package app.session

import com.uxcam.screenaction.log.Verbose
import com.uxcam.screenaction.log.Verbose.LogTag
import org.json.JSONObject

/**
 * Returns the cached verification for a session when its cached tokens are
 * still valid; otherwise re-verifies the session.
 *
 * @param sessionId The session ID to check for cached tokens
 * @param appKey The app key used for re-verification
 * @return the cached verification, or the result of re-verification
 */
internal suspend fun SettingsRepository.ensureTokens(sessionId: String, appKey: String): Any? {
    Verbose.debugI(
        "[ENSURE_TOKENS_START]" +
                " SessionId=" + sessionId +
                " AppKey=" + appKey.take(8),
        LogTag.VERIFY
    )

    val verificationCache = this.verificationCache
    val entry = verificationCache.getForSession(sessionId)
    val cacheEntry = entry

    // The classification is one expression with one outcome per path. A cache miss gives
    // MissingTokens, and anything thrown while parsing gives ExpiredTokens with a PARSE_ERROR
    // reason, so the checks below always see a value.
    val validationResult = if (cacheEntry == null) {
        Verbose.w(
            "[ENSURE_TOKENS_CACHE_MISS]" +
                    " SessionId=" + sessionId +
                    " Reason=NO_CACHE_ENTRY",
            LogTag.VERIFY
        )
        Verbose.debugW("[ENSURE_TOKENS_CACHE_MISS] Cache entry missing for sessionId=$sessionId")
        MissingTokens
    } else try {
        val payload: JSONObject = cacheEntry.payload
        val tokenInfo = SettingsRepository.parseUploadTokens(payload)

        // Expiry is inclusive: a token whose expiresAt equals the current time counts as expired.
        // For example, expiresAt 1000 with the clock at 1000 gives status EXPIRED and
        // ExpiredBy=0ms.
        if (tokenInfo == null || tokenInfo.expiresAt <= System.currentTimeMillis()) {
            val status =
                if (tokenInfo == null) "MISSING" else if (tokenInfo.expiresAt <= System.currentTimeMillis()) "EXPIRED" else "INVALID"
            Verbose.i(
                "[ENSURE_TOKENS_CACHE_INVALID]" +
                        " SessionId=" + sessionId +
                        " TokenStatus=" + status +
                        " ExpiredBy=" + (if (tokenInfo != null) System.currentTimeMillis() - tokenInfo.expiresAt else null) + "ms",
                LogTag.VERIFY
            )
            ExpiredTokens(status)
        } else {
            // This is positive in practice, because the branch above excluded expiresAt <= now.
            // The clock is read again here, so the logged value can be a little smaller than at
            // the check.
            val expiresInMs: Long = tokenInfo.expiresAt - System.currentTimeMillis()
            Verbose.debugI(
                "[ENSURE_TOKENS_CACHE_VALID]" +
                        " SessionId=" + sessionId +
                        " ExpiresIn=" + expiresInMs + "ms",
                LogTag.VERIFY
            )
            // parseVerifyResult reads the same payload. If it throws, the catch below turns an
            // unexpired token into a PARSE_ERROR re-verification.
            val result = SettingsRepository.parseVerifyResult(sessionId, payload)
            ValidTokens(
                Success2(
                    result,
                    tokenInfo,
                    VerificationMetadata(fromCache = true),
                    payload
                )
            )
        }
    } catch (e: Throwable) {
        // Throwable is caught, not only Exception, so any failure while reading the cached payload
        // ends in re-verification rather than escaping.
        Verbose.w(
            "[ENSURE_TOKENS_CACHE_ERROR]" +
                    " SessionId=" + sessionId +
                    " Error=" + e.javaClass.simpleName +
                    " Message=" + e.message,
            LogTag.VERIFY
        )
        Verbose.debugW("[ENSURE_TOKENS_CACHE_ERROR] Failed to validate cached tokens: " + e.message)
        ExpiredTokens("PARSE_ERROR: " + e.message)
    }

    if (validationResult is ValidTokens) {
        Verbose.debugI(
            "[ENSURE_TOKENS_CACHE_HIT]" +
                    " SessionId=" + sessionId +
                    " Result=SUCCESS",
            LogTag.VERIFY
        )
        return validationResult.result
    }

    // Tokens are expired or invalid - need to re-verify
    if (validationResult is ExpiredTokens) {
        // MissingTokens is not logged here, only by the cache-miss logs above; both cases then
        // reach the same re-verification call.
        Verbose.i(
            "[ENSURE_TOKENS_EXPIRED] Tokens are ${validationResult.reason} for sessionId=$sessionId, re-verifying",
            LogTag.VERIFY
        )
    }

    // Fall back to re-verification
    val result = ensureTokensReverify(sessionId, appKey)
    return result
}
