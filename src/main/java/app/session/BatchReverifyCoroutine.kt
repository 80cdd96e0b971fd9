package app.session

import com.uxcam.screenaction.log.Verbose

/**
 * A null element throws in the counting loop below, outside any try, before any session is
 * re-verified.
 */
internal suspend fun SessionReverifier.batchReverify(sessions: List<SessionRecord2?>, appKey: String): MutableMap<String, String> {
    // Insertion order follows the input list. The map only contains sessions that received a
    // non-empty backend ID.
    val results: MutableMap<String, String> = LinkedHashMap()

    // Count sessions that need re-verification
    var needReverify = 0
    for (session in sessions) {
        if (!session!!.hasBackendId()) {
            needReverify++
        }
    }

    Verbose.debugI(
        "Starting batch re-verification: " + needReverify + " sessions with backend ID needing re-verification"
    )

    for (session in sessions) {
        try {
            // Skip sessions that are ready for upload
            if (session!!.hasBackendId()) {
                Verbose.debugW(
                    "Session " + session.localSessionId +
                            " is already ready for upload, skipping re-verification"
                )
                continue
            }

            // Validate that we actually need to reverify this session
            // (redundant safety check - shouldn't reach here if logic above is correct)
            if (session.hasBackendId()) {
                Verbose.debugE(
                    "Session " + session.localSessionId +
                            " is neither offline nor needs re-verification - unexpected state!"
                )
                continue
            }

            // Log why we're reverifying
            val reason = if (!session.hasBackendId())
                "offline (no backend ID)"
            else
                "has backend ID '" + session.backendSessionId + "', needs re-verification"

            Verbose.debugD("Re-verifying session " + session.localSessionId + ": " + reason)

            // Attempt re-verification and get backend session ID
            val backendId = reverify(appKey, session)

            // A null or empty ID counts as a failure, and the session is left out of the results.
            if (backendId != null && backendId.length > 0) {
                // Successfully got backend ID - map local session ID to backend ID
                results.put(session.localSessionId, backendId)
                Verbose.debugI(
                    "✓ Session " + session.localSessionId +
                            " → backend " + backendId
                )
            } else {
                Verbose.debugW(
                    "Verification failed for session " + session.localSessionId +
                            " (empty or null backend ID)"
                )
            }
        } catch (e: Exception) {
            // A failure on one session is logged, and the loop continues with the next session.
            Verbose.debugE(" " + e + ": Failed to re-verify session " + session?.localSessionId)
        }
    }

    // The denominator includes skipped sessions. For example, 3 sessions with 1 already having a
    // backend ID and 2 successes log "2/3".
    Verbose.debugI(
        "Batch re-verification complete: " + results.size + "/" + sessions.size +
                " succeeded"
    )
    return results
}
