package app.session

class SuspendDelegateCall(
    val delegate: FrameCaptureHandler
) {
    /**
     * Suspends for as long as the delegate's handleMessage does and returns its result.
     */
    suspend operator fun invoke(): Any? {
        return delegate.handleMessage()
    }
}
