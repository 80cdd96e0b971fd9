package app.session

import android.os.SystemClock
import app.orientation.ErrorFormatter
import com.uxcam.screenaction.log.Verbose
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference

/**
 * Holds the current PipelineContext. A swap publishes the new one at once and closes the old one
 * off the caller's thread.
 */
internal class PipelineContextHolder {
    private val contextRef = AtomicReference<PipelineContext?>(null)
    /**
     * A single thread closes old contexts one at a time, in swap order. Being a daemon, it does
     * not keep the process alive.
     */
    private val teardownExecutor: ExecutorService =
        Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "uxcam-pipeline-teardown").apply {
                isDaemon = true
                priority = Thread.NORM_PRIORITY - 1
            }
        }

    /** Reports whether the current context's finish was initiated by the controller. */
    private val observer: () -> Boolean = observer@{

        // Before any swap there is no context, so this reports false.
        val ctx = contextRef.get()
        ctx?.let {
            return@observer it.controllerInitiatedFinish
        }

        false
    }

    /** The pipeline context in use, or null before the first swap. */
    val current: PipelineContext?
        get() = contextRef.get()

    /**
     * Swap in the new [PipelineContext] and close the previous one, if any, on a dedicated
     * background thread.
     *
     * @param newContext Fully constructed context for the new pipeline.
     */
    fun swapContext(newContext: PipelineContext) {
        val swapStart = SystemClock.uptimeMillis()

        // The atomic exchange hands each replaced context to teardown exactly once, even when
        // swaps race.
        val oldCtx = contextRef.getAndSet(newContext)

        oldCtx?.let { old ->
            teardownExecutor.submit {
                try {
                    val closeStart = SystemClock.uptimeMillis()
                    old.close()
                    val closeEnd = SystemClock.uptimeMillis()
                } catch (e: Exception) {
                    // A failing close is only logged. The new context stays in place.
                    Verbose.debugE("Error closing old pipeline context: ${ErrorFormatter.format(e)}")
                }
            }

        }
    }
}
