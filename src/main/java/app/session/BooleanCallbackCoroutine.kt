/*
 * Passes its stored Boolean result to onResult when run() is called.
 */
package app.session

class BooleanCallbackCoroutine(
    private val onResult: (Boolean) -> Unit,
    private val result: Boolean,
) {
    suspend fun run() {
        onResult(result)
    }
}
