/*
 * Resumes a suspended isSessionPending call on the owning SessionState. On resume it saves the
 * result and sets the sign bit of stateBits. It then calls isSessionPending with a null argument
 * and itself, returning that call's result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.session

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class HSuspendContinuation(
    private val owner: app.session.SessionState,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var resultValue: Any? = null
    var stateBits: Int = 0
    var text: String? = null
    var cbOwner: app.session.SessionState? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        resultValue = result.value
        stateBits = stateBits or Int.MIN_VALUE
        return owner.isSessionPending(null, this)
    }
}
