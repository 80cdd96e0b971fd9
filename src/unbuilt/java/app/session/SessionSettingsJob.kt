/*
 * Sends a verification success event on the service channel, then a raw settings event when a raw
 * response exists. Both read the settingsRef element cast to Success2, so an element of another
 * type throws before anything is sent.
 */
package app.session

import kotlin.jvm.internal.Ref

class SessionSettingsJob(
    private val service: EventChannelHolder,
    private val appKey: String,
    private val session: VerifiedSettings,
    private val settingsRef: Ref.ObjectRef<*>
) {
    suspend fun run() {
        val res = settingsRef.element as Success2
        val rawSettings = res.metadata.rawSettings

        service.channel.send(
            VerificationSuccess(
                appKey = appKey,
                sessionId = session.sessionId,
                verifiedSettings = session,
                rawSettings = rawSettings
            )
        )

        // Also send the raw settings response when present
        val rawJson = (settingsRef.element as Success2).rawResponse
        // The second send happens only after the first one has returned.
        if (rawJson != null) {
            service.channel.send(ServerSettingsRaw(rawJson, session))
        }
    }
}
