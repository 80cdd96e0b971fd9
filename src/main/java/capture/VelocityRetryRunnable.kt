package capture

import kotlin.jvm.internal.Ref

// Re-runs the capture attempt after the velocity gate rejected a frame.
internal class VelocityRetryRunnable(
    private val attempt: Ref.ObjectRef<() -> Unit>,
) : Runnable {
    /**
     * Invokes the attempt function stored when this runs, not when it was posted.
     */
    override fun run() =
        (attempt.element ?: throw UninitializedPropertyAccessException("lateinit property attemptCapture has not been initialized")).invoke()
}
