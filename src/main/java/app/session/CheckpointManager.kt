package app.session

import app.orientation.ErrorFormatter
import com.uxcam.screenaction.log.Verbose
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * CheckpointManager.kt - Periodic checkpoint writer
 */
internal class CheckpointManager {
    /**
     * These fields are plain vars. They are written by start() and read on the scheduler thread
     * without synchronization.
     */
    private var scheduler: ScheduledExecutorService? = null
    private var checkpointTask: ScheduledFuture<*>? = null
    private val eventCount = AtomicInteger(0)
    private val lastCheckpointMillis = AtomicLong(0)
    private var running = false
    
    /**
     * Start the checkpoint manager
     */
    fun start() {
        // Guards against a second start creating a second executor and a second periodic task.
        if (running) {
            Verbose.debugD("Checkpoint manager already running")
            return
        }
        
        running = true
        // Sets the baseline so the first tick measures from start rather than from 0.
        lastCheckpointMillis.set(System.currentTimeMillis())
        eventCount.set(0)
        
        scheduler = Executors.newSingleThreadScheduledExecutor()
        
        // Schedule periodic checks every 120 seconds (120000ms)
        checkpointTask = scheduler?.scheduleAtFixedRate({
            // An exception escaping a scheduleAtFixedRate task cancels all later runs, so every
            // error is caught here.
            try {
                checkTimeThreshold()
            } catch (e: Exception) {
                Verbose.debugE(ErrorFormatter.format(e, StringBuilder("Error in checkpoint task: ")))
            }
        }, CHECKPOINT_INTERVAL_MS,
           CHECKPOINT_INTERVAL_MS,
           TimeUnit.MILLISECONDS)
        
        Verbose.debugD("Checkpoint manager started (event threshold: ${CHECKPOINT_EVENT_THRESHOLD}, time threshold: ${CHECKPOINT_INTERVAL_MS}ms)")
    }
    
    private fun checkTimeThreshold() {
        if (!running) return
        
        val nowMillis = System.currentTimeMillis()
        // The period equals the threshold, so ticks normally see at least 120000 ms. If a tick
        // lands slightly early, for example at 119990 ms, it skips that period and the checkpoint
        // waits for the next tick at about 240000 ms.
        val timeSinceLastCheckpoint = nowMillis - lastCheckpointMillis.get()
        
        // Check time threshold only
        if (timeSinceLastCheckpoint >= CHECKPOINT_INTERVAL_MS) {
            // Check if there are any tracked events at all
            val sl = ServiceLocator.getInstance()
            val eventBuffer = sl.getEventBuffer()
            // With no tracked events, nothing is flushed and the baseline is not reset, so every
            // later tick checks again.
            if (eventBuffer.trackedEvents.isNotEmpty()) {
                Verbose.debugD("Time threshold reached: ${timeSinceLastCheckpoint}ms since last checkpoint")
                writeCheckpoint("time_threshold")
            }
        }
    }
    
    private fun writeCheckpoint(reason: String) {
        try {
            val pendingCount = eventCount.get()
            Verbose.debugI("Writing checkpoint (reason: $reason, events: $pendingCount)")

            // Flush the action pipeline buffers
            val sl = ServiceLocator.getInstance()
            val pipeline = sl.getServiceHandler()
            // If there is no pipeline, nothing is flushed, but the counters are still reset as if
            // a checkpoint were written.
            pipeline?.flushState()

            // Reset counters
            eventCount.set(0)
            // Reset only after a successful flush. If flush throws, the baseline stays old and the
            // next tick retries.
            // The baseline advances by whole intervals so it stays on the tick schedule.
            val last = lastCheckpointMillis.get()
            val elapsed = System.currentTimeMillis() - last
            lastCheckpointMillis.set(last + (elapsed / CHECKPOINT_INTERVAL_MS) * CHECKPOINT_INTERVAL_MS)

            Verbose.debugD("Checkpoint written successfully")
            
        } catch (e: Exception) {
            Verbose.debugE(ErrorFormatter.format(e, StringBuilder("Failed to write checkpoint: ")))
        }
    }
    
    companion object {
        private const val CHECKPOINT_INTERVAL_MS = 120000L
        private const val CHECKPOINT_EVENT_THRESHOLD = 50

        @JvmField val instance = AtomicReference<CheckpointManager>()
    }
}
