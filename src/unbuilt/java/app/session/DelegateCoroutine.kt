package app.session

/**
 * Exposes source.getState() as a suspend call and returns its result unchanged.
 */
internal class DelegateCoroutine(
    private val source: RecordingController2,
){
    suspend operator fun invoke(): Any = source.getState()
}
