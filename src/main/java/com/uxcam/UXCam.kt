package com.uxcam

import android.view.View
import app.orientation.UXCamHelper
import app.session.ApiCallTrigger
import app.session.CancelGateway
import app.session.ScreenInfo
import app.session.ServiceLocator
import app.session.SingletonAccessor
import app.session.restartSessionJob
import com.uxcam.datamodel.UXConfig
import kotlinx.coroutines.launch
import org.json.JSONArray

/** The SDK's public calls. */
object UXCam {

    private fun locator(): ServiceLocator = SingletonAccessor.getInstance()

    /** Tells the listener whether each started session passed its app key's verification. */
    @JvmStatic
    fun addVerificationListener(listener: OnVerificationListener) {
        locator().getSessionRepository().listeners.add(listener)
    }

    @JvmStatic
    fun removeVerificationListener(listener: OnVerificationListener) {
        locator().getSessionRepository().listeners.remove(listener)
    }

    /** Names the screen in front by hand (a manual screen tag); before the session runs, the name is only kept. */
    @JvmStatic
    fun tagScreenName(screenName: String) {
        locator().uxCamHelper.tagScreenName2(ScreenInfo(screenName, true, false, "", 0))
    }

    /** Starts recording with the app key and options of the config. */
    @JvmStatic
    fun startWithConfiguration(config: UXConfig) {
        locator().cancelManager.startWithConfiguration(config, null)
    }

    /** Stops the session being recorded and uploads what it recorded. */
    @JvmStatic
    fun stopSessionAndUploadData() {
        val starter = locator().cancelManager
        starter.scope.launch { starter.settings().requestStop(true, "", false, null) }
    }

    /** Ends the session being recorded (or verified) and starts a new one. */
    @JvmStatic
    fun startNewSession() {
        val starter = locator().cancelManager
        starter.scope.launch { starter.restartSessionJob() }
    }

    /** Ends the session being recorded without keeping it. */
    @JvmStatic
    fun cancelCurrentSession() {
        val starter = locator().cancelManager
        starter.scope.launch { (starter.lazyHolder2.value as CancelGateway).cancelSession(ApiCallTrigger.INSTANCE) }
    }

    /** Names the app's user (kept in the preferences); another identity while recording starts a new session. */
    @JvmStatic
    fun setUserIdentity(userIdentity: String?) {
        locator().uxCamHelper.setUserIdentity(userIdentity)
    }

    /** A property of the app's user, kept across sessions. */
    @JvmStatic
    fun setUserProperty(key: String, value: Any?) {
        locator().getSessionRepository().setUserProperty(key, value)
    }

    /** A property of the session being recorded. */
    @JvmStatic
    fun setSessionProperty(key: String, value: Any?) {
        locator().getSessionRepository().setSessionProperty(key, value)
    }

    /** Saves an exception the app caught, with its properties, into the session's data. */
    @JvmStatic
    @JvmOverloads
    fun logException(exception: Throwable, properties: Map<String, String>? = null) {
        locator().uxCamHelper.logException(exception, properties)
    }

    /** Opts the user out of recording (the session ends, none starts) or, with false, back in. */
    @JvmStatic
    fun optOutOverall(optOut: Boolean) {
        UXCamHelper.optOut(optOut)
    }

    /** Lets the session last through a short visit to another app (three minutes) or, with false, not. */
    @JvmStatic
    fun allowShortBreakForAnotherApp(allow: Boolean) {
        UXCamHelper.allowShortBreak(allow)
    }

    /** Turns the SDK's crash reports off (true) or back on. */
    @JvmStatic
    fun disableCrashHandling(disable: Boolean) {
        locator().uxCamHelper.disableCrashHandling2(disable)
    }

    /** Holds the recording (the video keeps black frames) or, with false, resumes it. */
    @JvmStatic
    fun setRecordingPaused(paused: Boolean) {
        UXCamHelper.setRecordingPaused(paused)
    }

    /** Occludes rects of the screen ([[left, top, right, bottom], ...], screen pixels) in the next captured frame. */
    @JvmStatic
    fun applyOcclusionRects(rects: JSONArray, state: Boolean) {
        UXCamHelper.applyOcclusionRects(rects, state)
    }

    /** Occludes a view in the recording; with blockGestures, the gestures made on it are not recorded either. */
    @JvmStatic
    fun occludeView(view: View, blockGestures: Boolean) {
        UXCamHelper.occludeView(view, blockGestures)
    }

    /** Leaves a view visible in the recording, even where it would be occluded as sensitive. */
    @JvmStatic
    fun removeOcclusion(view: View) {
        UXCamHelper.removeOcclusion(view)
    }
}
