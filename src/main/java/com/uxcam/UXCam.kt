package com.uxcam

import app.core.AppContext
import app.screenaction.module.ScreenActionModule
import app.session.ApiCallTrigger
import app.session.CancelGateway
import app.session.ServiceLocator
import app.session.restartSessionJob
import com.uxcam.datamodel.UXConfig
import kotlinx.coroutines.launch

/** The SDK's public calls. */
object UXCam {

    private fun locator(): ServiceLocator =
        ServiceLocator.instance ?: ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
            .also { ServiceLocator.instance = it }

    /** Tells the listener whether each started session passed its app key's verification. */
    @JvmStatic
    fun addVerificationListener(listener: OnVerificationListener) {
        locator().getSessionRepository().listeners.add(listener)
    }

    @JvmStatic
    fun removeVerificationListener(listener: OnVerificationListener) {
        locator().getSessionRepository().listeners.remove(listener)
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
}
