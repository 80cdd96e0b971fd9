/*
 * Cancels a session by forwarding trigger and reason to cancelSession with null.
 */
package app.session

private suspend fun CancelGateway.delegatedCall(request: SessionTrigger, reason: BackgroundReason) {
    cancelSession(request, reason, null)
}
