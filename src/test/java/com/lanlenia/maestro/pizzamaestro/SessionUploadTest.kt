package com.lanlenia.maestro.pizzamaestro

import app.session.RunningState
import app.session.StoppedState
import app.session.UploadManager
import backend.SessionBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant

// The session's end and its upload, as the app's host drives them against the backend stand-in.
// Each job is a class of its own: each class runs in a fresh process, as the SDK's state is the
// process's.

@RunWith(RobolectricTestRunner::class)
class BackgroundStopTest {
    @Test
    fun goingToTheBackgroundStopsAndUploadsAndComingBackStartsANewSession() {
        val (app, sdk) = startRecording()
        val first = sdk.lifecycle.currentSessionInfo()!!

        app.stop()
        sdk.settle()

        assertTrue(sdk.states.any { it.startsWith("Stopping") && it.endsWith("reason=BACKGROUND)") })
        assertTrue(sdk.lifecycle.stateFlow.value is StoppedState)
        awaitStored(app, sdk.backend, first.backendSessionId!!, "data.json", "video.mp4")

        SessionSteps.run(app, JSONObject().put("do", "resume"))
        assertTrue(sdk.lifecycle.stateFlow.value is RunningState)
        assertNotEquals(first.localSessionId, sdk.lifecycle.currentSessionInfo()!!.localSessionId)
    }
}

@RunWith(RobolectricTestRunner::class)
class CancelSessionTest {
    @Test
    fun aCancelUploadsNothingAndTellsTheBackend() {
        val (app, sdk) = startRecording()
        val cancelled = sdk.lifecycle.currentSessionInfo()!!.backendSessionId!!

        sdk.call(facade("cancelCurrentSession"))
        assertTrue(sdk.states.any { it.startsWith("Stopping") && it.endsWith("reason=CANCELLED)") })

        // The backend hears of the cancel with the next upload, here the next session's.
        sdk.call(facade("startNewSession"))
        val next = sdk.lifecycle.currentSessionInfo()!!.backendSessionId!!
        sdk.call(facade("stopSessionAndUploadData"))
        awaitStored(app, sdk.backend, next, "data.json", "video.mp4")
        await(app) { sdk.backend.cancelled().containsKey(cancelled) }

        assertEquals("1", sdk.backend.cancelled()[cancelled]) // BackgroundReason.API_CALL
        assertEquals(listOf("sdklogs.log"), sdk.backend.stored().filter { it.sessionId == cancelled }.map { it.file })
    }
}

@RunWith(RobolectricTestRunner::class)
class UploadRetryTest {
    @Test
    fun uploadsRefusedWhileTheBackendIsDownLandOnceItIsBack() {
        val (app, sdk) = startRecording()
        val (localId, backendId) = sdk.lifecycle.currentSessionInfo()!!.let { it.localSessionId to it.backendSessionId!! }
        sdk.backend.refuseUntil(Instant.MAX)

        sdk.call(facade("stopSessionAndUploadData"))
        // A session started meanwhile verifies from the cached answer: an offline session, with no backend id yet.
        sdk.call(facade("startNewSession"))
        assertEquals(null, sdk.lifecycle.currentSessionInfo()!!.backendSessionId)
        sdk.call(facade("stopSessionAndUploadData"))
        app.waitFor(30)
        assertTrue(UploadManager.getInstance().sessionStore.loadSession(localId)!!.failureCount >= 2)
        assertTrue(sdk.backend.stored().none { it.file == "data.json" })

        // The refused upload is retried until it lands; the offline session is verified again, and
        // uploaded, with the next upload pass.
        sdk.backend.refuseUntil(Instant.MIN)
        app.waitFor(60)
        awaitStored(app, sdk.backend, backendId, "data.json", "video.mp4")
        sdk.call(facade("startNewSession"))
        sdk.call(facade("stopSessionAndUploadData"))
        await(app) { sdk.backend.stored().count { it.file == "video.mp4" } == 3 }
    }
}

/** The app started on its device, and a session recording. */
internal fun startRecording(): Pair<AppDriver, SdkDriver> {
    val app = AppDriver.start()
    val sdk = SdkDriver.start()
    sdk.call(JSONObject().put("call", "startWithConfiguration").put("appKey", "localdemokey").put("verbose", true))
    assertTrue(sdk.lifecycle.stateFlow.value is RunningState)
    return app to sdk
}

internal fun facade(call: String): JSONObject = JSONObject().put("call", call)

/** Waits (up to 20 s) until the stand-in holds each of the files under the session id. */
internal fun awaitStored(app: AppDriver, backend: SessionBackend, sessionId: String, vararg files: String) =
    await(app) { backend.stored().filter { it.sessionId == sessionId }.map { it.file }.containsAll(files.toList()) }

internal fun await(app: AppDriver, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < deadline)
        app.settle()
        Thread.sleep(100)
    }
}
