/*
 * Resumes a suspended captureAndEncodeFrame2 call. On each resume it records the result and sets
 * the sign bit of stateBits. It then re-invokes captureAndEncodeFrame2 on the owning
 * FrameScheduler, passing itself as the continuation, and returns that call's result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.session

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class OuterSuspendContinuation(
    private val owner: app.session.FrameScheduler,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var resultValue: Any? = null
    var stateBits: Int = 0
    var ownerRef: app.session.FrameScheduler? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        resultValue = result.value
        stateBits = stateBits or Int.MIN_VALUE
        return (app.session.FrameScheduler::captureAndEncodeFrame2 as (Any?, Continuation<Any?>) -> Any?)(owner, this)
    }
}
