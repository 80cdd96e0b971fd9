package capture

import kotlin.jvm.internal.Ref

// Re-runs the capture attempt after the frame callback failed.
internal class FrameRetryRunnable(
    private val attempt: Ref.ObjectRef<() -> Unit>,
) : Runnable {
    /**
     * Reads the shared reference at run time and throws if it is still unset.
     */
    override fun run() =
        (attempt.element ?: throw UninitializedPropertyAccessException("lateinit property attemptCapture has not been initialized")).invoke()
}
