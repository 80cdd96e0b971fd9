/*
 * Waits for the optional job to finish, ignoring any failure, then uploads each given file through
 * the logger's uploader when debug logs are available, or otherwise deletes it.
 */
package app.session

import java.io.File
import kotlinx.coroutines.Job

internal class OfflineFileCleanupJob(private val job: Job?, private val logger: SessionLogger, private val files: List<File>) {

    suspend fun run() {
        try {
            job?.join()
        } catch (e: Exception) {
            // Handle the files even if waiting for the job failed
        }

        if (DebugLogConfig.isDebugLogAvailable()) {
            files.forEach { file ->
                logger.uploader.uploadFile(file)
            }
        } else {
            files.forEach { file ->
                file.delete()
            }
        }
    }
}
