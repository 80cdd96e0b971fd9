package app.session

/**
 * Backend cancels waiting to be sent: kept in the preferences by backend session id, and sent by
 * the upload flow (ModularFileUploader, through CancelledSessionNotifier) on its next pass.
 */
class CancelQueue(private val preferencesStore: PreferencesStore) {
    fun enqueue(backendSessionId: String, reasonCode: Int) {
        preferencesStore.setCancelReason(backendSessionId, reasonCode)
    }
}
