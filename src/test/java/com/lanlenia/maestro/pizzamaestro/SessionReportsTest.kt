package com.lanlenia.maestro.pizzamaestro

import android.content.Context
import app.session.PreferencesStore
import app.session.RunningState
import app.session.ServiceLocator
import app.session.StoppedState
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.nio.file.Files
import org.robolectric.RobolectricTestRunner

/**
 * What the recording SDK keeps of the session as the app's host drives it: the user and the
 * session's properties, exceptions, crashes and ANRs in the session's data, the opt-out, and the
 * settings' session filters. Each test is a class of its own, and so a process of its own: the app
 * starts once in a process.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SessionReportsTest {
    protected lateinit var app: AppDriver
    protected lateinit var sdk: SdkDriver

    @Before
    fun startApp() {
        app = AppDriver.start()
        sdk = SdkDriver.start()
    }

    /** No session or upload outlives its test: a running session is cancelled, and the work in flight ends. */
    @After
    fun endSession() {
        if (sdk.lifecycle.stateFlow.value is RunningState) call("cancelCurrentSession")
        app.settle()
    }

    /** The one session data file this test's backend stand-in stored. */
    protected fun storedData() = ReportSteps.storedData { true }.values.single()

    /** Starts a session; returns its backend id. */
    protected fun startSession(appKey: String, call: String = "startWithConfiguration"): String {
        sdk.call(JSONObject().put("call", call).put("appKey", appKey))
        assertTrue(sdk.lifecycle.stateFlow.value is RunningState)
        return sdk.lifecycle.currentSessionInfo()!!.backendSessionId!!
    }

    protected fun call(name: String, vararg args: Any) {
        val step = JSONObject().put("call", name)
        for (i in args.indices step 2) step.put(args[i] as String, args[i + 1])
        sdk.call(step)
    }
}

class IdentityAndPropertiesTest : SessionReportsTest() {
    @Test
    fun identityAndPropertiesReachTheSessionData() {
        startSession("localdemokey")
        call("setUserIdentity", "identity", "sara-77")
        call("setUserProperty", "key", "plan", "value", "gold")
        app.waitFor(1)
        call("setSessionProperty", "key", "cart", "value", 2)
        call("stopSessionAndUploadData")

        val data = storedData()
        assertEquals("sara-77", data.getString("userIdentity"))
        assertEquals("gold", data.getJSONObject("userProperties").getString("plan"))
        assertEquals(2, data.getJSONObject("sessionProperties").getInt("cart"))
        val preferences = app.activity.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)
        assertEquals("sara-77", preferences.getString("user_id", null))

        // Between sessions another user's identity replaces the stored one.
        call("setUserIdentity", "identity", "omar-12")
        assertEquals("omar-12", preferences.getString("user_id", null))
    }
}

class LoggedExceptionTest : SessionReportsTest() {
    @Test
    fun aLoggedExceptionIsSaved() {
        startSession("localdemokey")
        sdk.call(JSONObject().put("call", "logException").put("message", "menu image missing")
            .put("properties", JSONObject().put("screen", "menu")))
        call("stopSessionAndUploadData")

        val event = ReportSteps.events(storedData()).single { it.has("exception") }
        val report = event.getJSONObject("exception")
        assertEquals(IllegalStateException::class.java.name, report.getString("UnhandledExceptionName"))
        assertEquals("menu image missing", report.getString("UnhandledExceptionReason"))
        assertTrue(report.getJSONArray("UnhandledExceptionCallStack").getString(0).contains("SdkDriver.call"))
        assertEquals("menu", event.getJSONObject("params").getString("screen"))
    }
}

class OptOutTest : SessionReportsTest() {
    @Test
    fun optingOutBlocksAStartAndOptingInStartsOneAndOptingOutEndsIt() {
        call("optOutOverall", "optOut", true)
        sdk.call(JSONObject().put("call", "startWithConfiguration").put("appKey", "localdemokey").put("verbose", true))
        assertEquals(listOf("Idle"), sdk.states)
        assertTrue(AppDriver.logs("UXCam.SESSION").contains("User has opted out of tracking"))

        call("optOutOverall", "optOut", false)
        assertTrue(sdk.lifecycle.stateFlow.value is RunningState)

        call("optOutOverall", "optOut", true)
        assertTrue(sdk.lifecycle.stateFlow.value is StoppedState)
        assertTrue(sdk.states.last { it.startsWith("Stopping") }.endsWith("reason=CANCELLED)"))
    }
}

class PausedRecordingTest : SessionReportsTest() {
    @Test
    fun pausedRecordingCapturesNoFramesUntilItResumes() {
        startSession("localdemokey")
        val captured = ServiceLocator.getInstance().getCaptureTelemetry().framesCaptured
        call("setRecordingPaused", "paused", true)
        VideoSteps.watch(0.5)
        val paused = captured.get()
        VideoSteps.watch(3.0)
        assertEquals(paused, captured.get())

        call("setRecordingPaused", "paused", false)
        VideoSteps.watch(3.0)
        assertTrue(captured.get() > paused)
    }
}

class ShortBreakTest : SessionReportsTest() {
    @Test
    fun aShortBreakKeepsTheSessionAcrossAVisitToAnotherApp() {
        startSession("localdemokey")
        val session = sdk.lifecycle.currentSessionInfo()!!.localSessionId
        call("allowShortBreakForAnotherApp", "allow", true)
        sdk.states.clear()
        app.stop()
        SessionSteps.run(app, JSONObject().put("do", "resume"))

        assertTrue(sdk.states.none { it.startsWith("Stopping") })
        assertEquals(session, sdk.lifecycle.currentSessionInfo()!!.localSessionId)
        assertTrue(sdk.lifecycle.stateFlow.value is RunningState)
    }
}

class CrashReportTest : SessionReportsTest() {
    @Test
    fun aCrashStopsTheSessionWithItsReportAndReachesThePreviousHandler() {
        val handed = ArrayList<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handed.add(e) }
        startSession("localdemokey")
        ReportSteps.run(app, JSONObject().put("do", "crash").put("message", "oven exploded"))

        assertEquals(listOf("oven exploded"), handed.map { it.message })
        assertTrue(sdk.states.any { it.startsWith("Stopping") && it.endsWith("reason=CRASH)") })
        assertTrue(sdk.lifecycle.stateFlow.value is StoppedState)
        val data = storedData()
        assertTrue(data.getBoolean("crashed"))
        assertEquals("oven exploded", JSONObject(data.getString("crashLog")).getString("UnhandledExceptionReason"))
    }
}

class CrashHandlingDisabledTest : SessionReportsTest() {
    @Test
    fun withCrashHandlingDisabledACrashOnlyReachesThePreviousHandler() {
        val handed = ArrayList<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handed.add(e) }
        startSession("localdemokey")
        call("disableCrashHandling", "disable", true)
        ReportSteps.run(app, JSONObject().put("do", "crash").put("message", "oven exploded"))

        assertEquals(listOf("oven exploded"), handed.map { it.message })
        assertTrue(sdk.lifecycle.stateFlow.value is RunningState)
    }
}

class AnrReportTest : SessionReportsTest() {
    @Test
    fun theAnrWatchdogReportsABlockedMainThread() {
        startSession("localdemokey")
        ReportSteps.run(app, JSONObject().put("do", "blockMainThread").put("seconds", 6))
        call("stopSessionAndUploadData")

        val anr = ReportSteps.events(storedData())
            .first { it.has("anr") }.getJSONObject("anr")
        assertTrue(anr.getLong("blockedMs") >= 5_000)
        // The dump was taken while the main thread was still blocked.
        assertTrue(anr.getJSONArray("threads").toString().contains("ReportSteps.block"))
    }
}

class SessionFilterTest : SessionReportsTest() {
    @Test
    fun theSettingsSessionFiltersDecideWhichSessionsAreKept() {
        // localdemokey's settings keep no session that shows the screen DebugMenu; a crash is judged by the crash rules alone.
        val debugSession = startSession("localdemokey")
        call("tagScreenName", "name", "DebugMenu")
        call("tagScreenName", "name", "Menu")
        call("stopSessionAndUploadData")
        // The next session starts on the screen in front, the menu.
        startSession("localdemokey", "startNewSession")
        call("stopSessionAndUploadData")
        startSession("localdemokey", "startNewSession")
        call("tagScreenName", "name", "DebugMenu")
        ReportSteps.run(app, JSONObject().put("do", "crash").put("message", "oven exploded"))

        // This test's backend holds the plain session's data and the crashed one's, not the first one's.
        assertEquals(listOf(false, true), ReportSteps.storedData(2) { true }.values.map { it.getBoolean("crashed") }.sorted())
        // The backend is told (reason 2, the data filter) at once or by the upload flow, which keeps it until then.
        val queued = PreferencesStore(app.activity).getCancelSessionIDsWithCancelledReason()[debugSession]
        assertEquals("2", sdk.backend.cancelled()[debugSession] ?: queued.toString())
    }
}

/**
 * The debug log reaches the backend. In its own process, as the app starts once in a process: the
 * SDK's process-wide state (its upload queue and settings) would carry other tests' sessions here.
 */
@RunWith(RobolectricTestRunner::class)
class DebugLogUploadTest {
    @Test
    fun theDebugLogIsWrittenAndUploadedAsTheSettingsAsk() {
        AppDriver.start()
        val sdk = SdkDriver.start()
        // localdemokey's settings: log level 4 (all levels) and a debug-log upload address.
        sdk.call(JSONObject().put("call", "startWithConfiguration").put("appKey", "localdemokey"))
        val session = sdk.lifecycle.currentSessionInfo()!!.localSessionId
        sdk.call(JSONObject().put("call", "stopSessionAndUploadData"))
        sdk.call(JSONObject().put("call", "startNewSession"))

        val deadline = System.currentTimeMillis() + 20_000
        var start: JSONObject? = null
        while (start == null && System.currentTimeMillis() < deadline) {
            sdk.settle()
            start = sdk.backend.stored().filter { it.file.startsWith("sdklogs") }
                .flatMap { Files.readAllLines(sdk.backend.file(it.sessionId, it.file)) }.map { JSONObject(it) }
                .firstOrNull { it.getString("tag") == "[ startUXCam ]" && it.getJSONObject("params").getString("localSessionId") == session }
        }
        assertEquals("info", start!!.getString("logLevel"))
        assertEquals("context", start.getJSONObject("params").getString("phase"))
    }
}
