package app.session

/** Keeps the backend cancels that could not be sent yet, for the upload flow to send later. */
class CancelStateManager(preferencesStore: PreferencesStore) {
    @JvmField
    val cancelQueue = CancelQueue(preferencesStore)

    fun enqueueCancel(backendSessionId: String, reason: BackgroundReason) {
        cancelQueue.enqueue(backendSessionId, reason.code)
    }
}
