package com.lanlenia.maestro.pizzamaestro

import android.os.Bundle
import android.os.Looper
import app.session.FailedState
import app.session.IdleState
import app.session.LifecycleManager
import app.session.RunningState
import app.session.ServiceLocator
import app.session.StoppedState
import backend.SessionBackend
import com.uxcam.UXCam
import com.uxcam.datamodel.UXConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.LockSupport

/**
 * The recording SDK as the app's host drives it: its backend (the stand-in, on loopback, whose
 * address the device's manifest holds), the SDK's public calls, and the lifecycle states they lead
 * to, each printed as it is reached.
 */
class SdkDriver private constructor(val backend: SessionBackend) {
    val lifecycle: LifecycleManager = ServiceLocator.getInstance().dbManager
    val states: MutableList<String> = CopyOnWriteArrayList()

    init {
        // Unconfined: each state is printed inside the transition that sets it, so none is missed.
        CoroutineScope(Dispatchers.Unconfined).launch {
            lifecycle.stateFlow.collect {
                states.add(it.toString())
                println("<< lifecycle: $it")
            }
        }
    }

    /** A call to the SDK's facade, by name, with the step's arguments; then the SDK settles. */
    fun call(step: JSONObject): List<String> {
        when (val name = step.getString("call")) {
            "startWithConfiguration" -> {
                val config = UXConfig.Builder(step.optString("appKey")).occlusions(CaptureSteps.occlusions(step.optJSONArray("occlusions")))
                    .experimentalForceQuitVideoRecoveryEnabled(step.optBoolean("experimentalForceQuitVideoRecoveryEnabled")).build()
                config.isVerboseLogEnabled = step.optBoolean("verbose")
                UXCam.startWithConfiguration(config)
            }
            "stopSessionAndUploadData" -> UXCam.stopSessionAndUploadData()
            "startNewSession" -> UXCam.startNewSession()
            "cancelCurrentSession" -> UXCam.cancelCurrentSession()
            "tagScreenName" -> UXCam.tagScreenName(step.getString("name"))
            "setUserIdentity" -> UXCam.setUserIdentity(step.optString("identity", null))
            "setUserProperty" -> UXCam.setUserProperty(step.getString("key"), step.get("value"))
            "setSessionProperty" -> UXCam.setSessionProperty(step.getString("key"), step.get("value"))
            "logException" -> UXCam.logException(IllegalStateException(step.getString("message")),
                step.optJSONObject("properties")?.let { p -> p.keys().asSequence().associateWith { p.getString(it) } })
            "optOutOverall" -> UXCam.optOutOverall(step.getBoolean("optOut"))
            "allowShortBreakForAnotherApp" -> UXCam.allowShortBreakForAnotherApp(step.getBoolean("allow"))
            "disableCrashHandling" -> UXCam.disableCrashHandling(step.getBoolean("disable"))
            "setRecordingPaused" -> UXCam.setRecordingPaused(step.getBoolean("paused"))
            "applyOcclusionRects" -> UXCam.applyOcclusionRects(step.getJSONArray("rects"), step.optBoolean("state", true))
            "occludeView" -> UXCam.occludeView(CaptureSteps.viewNamed(step.getString("view")), step.optBoolean("blockGestures"))
            "removeOcclusion" -> UXCam.removeOcclusion(CaptureSteps.viewNamed(step.getString("view")))
            else -> throw IllegalArgumentException("Unknown SDK call: $name")
        }
        val answers = settle()
        lifecycle.currentSessionInfo()?.let {
            answers.add("session: local=${it.localSessionId} backend=${it.backendSessionId}")
        }
        return answers
    }

    /**
     * Runs the main looper while the SDK works on its own threads, until its lifecycle has rested
     * (Running, Failed or Stopped, unchanged for a moment) or ten seconds have passed.
     */
    fun settle(): MutableList<String> {
        val deadline = System.currentTimeMillis() + 10_000
        var seen = states.size
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (states.size != seen) {
                seen = states.size
                quietSince = System.currentTimeMillis()
            }
            val state = lifecycle.stateFlow.value
            val resting = state is RunningState || state is FailedState || state is StoppedState || state is IdleState
            if (resting && System.currentTimeMillis() - quietSince > 500) break
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(10))
        }
        return mutableListOf("lifecycle state: ${lifecycle.stateFlow.value}")
    }

    companion object {
        /**
         * Starts the backend stand-in and writes its address into the app's manifest meta-data,
         * as the device's manifest would hold it.
         */
        @JvmStatic
        fun start(): SdkDriver {
            val backend = SessionBackend.start(SessionBackend.APP_KEYS, Files.createTempDirectory("session-backend"))
            val app = RuntimeEnvironment.getApplication()
            val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
            if (info.metaData == null) info.metaData = Bundle()
            info.metaData.putString("SessionServerBaseUrl", backend.baseUrl())
            return SdkDriver(backend).also { current = it }
        }

        /** The driver of the app started last (AppHost's steps reach the backend through it). */
        @JvmStatic
        var current: SdkDriver? = null
            private set
    }
}
