package app.session

class PipelineCheckCoroutine(
    private val uploadHandler: UploadHandler,
    private val stopCallback: StopCallback,
) {
    suspend fun run() {
        // Nothing happens when sessionStopGateway is null.
        uploadHandler.sessionStopGateway?.requestStop(
            uploadDecision = true,
            sessionId = "",
            cancelServer = true,
            callback = stopCallback,
        )
    }
}
