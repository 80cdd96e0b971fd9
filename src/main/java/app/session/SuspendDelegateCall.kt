/*
 * Wraps FrameCaptureHandler.handleMessage as a suspend function that takes a CoroutineScope,
 * ignores it, and returns the handler's result.
 */
package app.session

import kotlinx.coroutines.CoroutineScope

class SuspendDelegateCall(
    val delegate: FrameCaptureHandler
) : suspend (CoroutineScope) -> Any? {
    override suspend operator fun invoke(scope: CoroutineScope): Any? {
        return delegate.handleMessage()
    }
}
