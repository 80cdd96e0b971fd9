/*
 * Asks the stopper for a stop with both boolean flags false.
 */
package app.session

class FlushSessionCoroutine(private val session: SessionStopper) {
    private val LOG_TAG = ""
    suspend operator fun invoke() {
        session.requestStop(false, LOG_TAG, false, null)
    }
}
