/*
 * Resumes a suspended stopSession call on the owning SessionStopper. When resumed, it stores the
 * result and sets the sign bit of stateBits. It then calls stopSession again with three null
 * arguments and itself as the continuation, returning whatever that call returns.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.session

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class QcSuspendContinuation(
    private val owner: app.session.SessionStopper,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var resultValue: Any? = null
    var stateBits: Int = 0
    var argA: Any? = null
    var argB: Any? = null
    var argC: StatusListener? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        resultValue = result.value
        stateBits = stateBits or Int.MIN_VALUE
        return (owner::stopSession as (Any?, Any?, Any?, Continuation<Any?>) -> Any?)(null, null, null, this)
    }
}
