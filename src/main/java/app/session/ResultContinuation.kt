/*
 * Resumption frame for LifecycleManager.stopSession2, keeping that call's saved locals in the L$
 * fields and label; each resume re-enters stopSession2 with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.session

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ResultContinuation(private val owner: LifecycleManager, completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
    var `L$0`: Any? = null
    var `L$1`: Any? = null
    var `L$2`: Any? = null
    var result: Any? = null
    var label = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Sets the sign bit of label to flag a resumption for the re-entered call.
        label = label or Int.MIN_VALUE
        return (owner::stopSession2 as (Any?, Continuation<Any?>) -> Any?)(null, this)
    }
}
