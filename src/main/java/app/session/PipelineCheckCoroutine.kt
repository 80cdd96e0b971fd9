/*
 * Asks the session's stop gateway to stop, reporting through stopCallback; does nothing when no
 * gateway is set.
 */
package app.session

internal class PipelineCheckCoroutine(
    private val uploadHandler: CancelGateway,
    private val stopCallback: StatusListener,
) {
    suspend fun run() {
        uploadHandler.sessionStopGateway?.requestStop(
            true,
            "",
            true,
            stopCallback,
        )
    }
}
