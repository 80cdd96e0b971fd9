package app.session

/** Supplies the upload orchestrator (UploadManager) that UploadService reports to. */
object DefaultOrchestratorProvider : () -> Any {
    override fun invoke(): Any = UploadManager.getInstance()
}
