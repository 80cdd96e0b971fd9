package app.session

import kotlinx.coroutines.Job

/**
 * Closes a debug log writer: waits for its last write, so the log file is complete when the job
 * ends. The writer takes no more messages once its closed flag is set.
 */
internal class CloseLogWriterJob(private val writeJob: Job?) {
    suspend fun run() {
        try {
            writeJob?.join()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
