package com.lanlenia.maestro.pizzamaestro

import app.session.ErrorCode
import app.session.FailedState
import app.session.RunningState
import com.uxcam.OnVerificationListener
import com.uxcam.UXCam
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

/** The recording SDK's start, as the app's host drives it against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SdkStartTest {

    @Test
    fun startsWithAKnownKeyAndRefusesAMissingOrUnknownOne() {
        AppDriver.start()
        val sdk = SdkDriver.start()
        val errors = mutableListOf<String>()
        var verified = 0
        UXCam.addVerificationListener(object : OnVerificationListener {
            override fun onVerified() {
                verified++
            }

            override fun onError(message: String) {
                errors.add(message)
            }
        })

        // No key: the start fails its precondition with the code's own message.
        sdk.call(start(""))
        assertEquals(FailedState(ErrorCode.PRECONDITION_FAILED, "Start preconditions failed"), sdk.lifecycle.stateFlow.value)
        assertTrue(AppDriver.logs("UXCam.SESSION").contains(
            "UXCam app key is not configured. Please call UXCam.startWithConfiguration() with a valid app key."))

        // A key the backend does not know: verification fails, and the listeners are told.
        sdk.call(start("not-a-known-key"))
        assertEquals(FailedState(ErrorCode.VERIFICATION_FAILED, "HTTP 401: Unauthorized"), sdk.lifecycle.stateFlow.value)
        assertEquals(listOf("HTTP 401: Unauthorized"), errors)

        // A known key: verified, initialised through both phases, and running with the backend's session id.
        sdk.states.clear()
        sdk.call(start("localdemokey"))
        assertEquals(
            listOf("Verifying", "Initializing", "Initializing", "ServiceStarting", "Running"),
            sdk.states.map { it.substringBefore('(') })
        assertTrue(sdk.states[2].endsWith("phase=ACTIVITY)"))
        val session = sdk.lifecycle.currentSessionInfo()!!
        UUID.fromString(session.backendSessionId)
        assertEquals(1, verified)

        // A second start while the session runs changes nothing.
        sdk.call(start("localdemokey"))
        assertTrue(sdk.lifecycle.stateFlow.value is RunningState)
        assertEquals(session.localSessionId, sdk.lifecycle.currentSessionInfo()!!.localSessionId)
    }

    private fun start(appKey: String) = JSONObject().put("call", "startWithConfiguration").put("appKey", appKey)
}
