/*
 * Waits for the job to finish, then appends the message as one line to the writer's log file;
 * exceptions are only printed.
 */
package app.session

import kotlinx.coroutines.Job

internal class JoinAndLogCoroutine(
    private val job: Job,
    private val writer: DebugLogWriter,
    private val message: String
) {
    suspend fun run() {
        try {
            job.join()
            writer.logFile.appendText("$message\n")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
