package app.session

class FlushSessionCoroutine(private val session: SessionStopper) {
    private val LOG_TAG = ""
    /**
     * Upload is never skipped here. Exceptions reach the caller.
     */
    suspend operator fun invoke() {
        CallHelper.callWithDefaults(session = session, domainKey = LOG_TAG, skipUpload = false)
    }
}
