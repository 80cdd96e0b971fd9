/*
 * Cancels a session through SessionCancelClient, mapping kindCode to a BackgroundReason, and
 * reports the outcome to onSuccess or onFailure.
 */
package app.session

import android.content.Context
import kotlin.coroutines.cancellation.CancellationException

class ResolveAndLoadAction(
    private val context: Context,
    private val kindCode: Int,
    private val sessionId: String,
    private val onSuccess: () -> Unit,
    private val onFailure: (Exception) -> Unit,
) {
    suspend fun run() {
        try {
            val client = SessionCancelClient(context)
            // An unmatched kindCode falls back to BackgroundReason.UNKNOWN rather than failing.
            val kind = BackgroundReason.entries.find { it.code == kindCode }
                ?: BackgroundReason.UNKNOWN
            val result = client.cancelSession(sessionId, kind)
            
            result.fold(
                onSuccess = { onSuccess() },
                onFailure = { error ->
                    onFailure(
                        when (error) {
                            is Exception -> error
                            else -> Exception(error.message ?: "Unknown cancel failure")
                        },
                    )
                },
            )
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being reported as a cancel
            // failure.
            throw e
        } catch (e: Exception) {
            onFailure(e)
        }

    }
}
