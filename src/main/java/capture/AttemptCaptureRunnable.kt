package capture

import kotlin.jvm.internal.Ref

// Re-runs the capture attempt after measurement collection failed.
internal class AttemptCaptureRunnable(
    private val attempt: Ref.ObjectRef<() -> Unit>,
) : Runnable {
    /**
     * Throws if the attempt function was never set before this runnable runs.
     */
    override fun run() =
        (attempt.element ?: throw UninitializedPropertyAccessException("lateinit property attemptCapture has not been initialized")).invoke()
}
