/*
 * A suspending job that passes its four captured values unchanged to the handler's requestStop.
 */
package app.session

class ScheduleRetryJob(
    private val handler: SessionStopper,
    private val flag: Boolean,
    private val key: String,
    private val enabled: Boolean,
    private val data: StatusListener
) {
    suspend fun run() {
        handler.requestStop(flag, key, enabled, data)
    }
}
