/*
 * Resumes a suspended call into the owner's registerPendingSession. On each resume it stores the
 * incoming result, sets the sign bit of stateBits and calls registerPendingSession again with a
 * null argument and itself as the continuation. The file-level Suppress lets it extend the
 * internal ContinuationImpl class.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.session

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class BSuspendContinuation(
    private val owner: app.session.SessionManager1,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var resultValue: Any? = null
    var stateBits: Int = 0
    var argB: Any? = null
    var argC: Any? = null
    var argD: Any? = null
    var cbOwner: app.session.SessionManager1? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        resultValue = result.value
        stateBits = stateBits or Int.MIN_VALUE
        return (owner::registerPendingSession as (Any?, Continuation<Any?>) -> Any?)(null, this)
    }
}
