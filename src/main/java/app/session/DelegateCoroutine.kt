/*
 * Adapts a controller into a suspend function that ignores its scope and returns getState().
 */
package app.session

import kotlinx.coroutines.CoroutineScope

internal class DelegateCoroutine(
    private val source: RecordingController2,
) : suspend (CoroutineScope) -> Any? {
    override suspend operator fun invoke(scope: CoroutineScope): Any? = source.getState()
}
